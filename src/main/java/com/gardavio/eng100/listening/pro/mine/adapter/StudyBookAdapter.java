/*
 * Lists textbooks, one row each with cover image and name. Covers load through Glide straight into
 * the image view, cached on disk and scaled to two dimension resources, with a 300 ms crossfade.
 * Rows without a picture URL show a bundled default cover. A tap on a row's container reports the
 * holder's current adapter position to the listener.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listentest.bean.BookInfo;

import java.util.List;

/**
 * 摘要:学习分析-教材
 */
public class StudyBookAdapter extends RecyclerView.Adapter<StudyBookAdapter.StudyBookViewHolder> {


    /**
     * Books in display order; each position maps directly to one entry.
     */
    private final List<BookInfo.TableBean> items;
    private ItemClickListener listener;

    public StudyBookAdapter(List<BookInfo.TableBean> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public StudyBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_study_book, parent, false);

        return new StudyBookViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StudyBookViewHolder holder, int position) {
        BookInfo.TableBean bean = items.get(position);

        String pictureUrl = bean.getPicture();
        String bookName = bean.getBookName();

        holder.titleText.setText(bookName);

        // With no picture URL a pending load is cleared and the layout's default cover shown.
        if (!TextUtils.isEmpty(pictureUrl)) {
            // Loading into the view itself lets Glide tie the request to the view and cancel an
            // older one on rebind. ALL caches both source and resized images, and override fixes
            // the decoded size to the x75 by x91 dimensions.
            GlideApp.with(AndroidUtils.getAppContext())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x75),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x91))
                    .load(ApiUrls.prependBaseUrl(pictureUrl))
                    .into(holder.bookImage);
        } else {
            // Without the clear, a slower request started for a previous book in this holder could
            // finish later and replace the default cover.
            GlideApp.with(AndroidUtils.getAppContext()).clear(holder.bookImage);
            holder.bookImage.setImageResource(R.mipmap.bg_book_blue);
        }

        // The listener is reset on each bind; getAdapterPosition is read at tap time, not at bind
        // time.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v,holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the views of the book row layout.
     */
    class StudyBookViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout containerLayout;
        RoundedImageView bookImage;
        TextView titleText;
        TextView hintText;
        ImageView arrowImage;

        public StudyBookViewHolder(View itemView) {
            super(itemView);

            containerLayout = itemView.findViewById(R.id.consContainer);
            bookImage = itemView.findViewById(R.id.item_img_book);
            titleText = itemView.findViewById(R.id.item_book_title);
            hintText = itemView.findViewById(R.id.item_book_hint);
            arrowImage = itemView.findViewById(R.id.imageInto);
        }
    }
}
