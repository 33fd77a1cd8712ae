/*
 * Shows one row per student, with the name and an avatar loaded from the server. The holder binds
 * itself through bindPosition. The avatar goes into a Glide SimpleTarget that the holder keeps, so
 * the request started for an earlier row is cleared when the holder is reused for another student.
 * A tap on the container reports the holder's current adapter position to the listener.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.StudentInfo;

import java.util.List;

/**
 * 摘要:学生列表
 */
public class StuItemAdapter extends RecyclerView.Adapter<StuItemAdapter.StuItemViewHolder> {

    private final List<StudentInfo.TableBean> items;

    private final ItemClickListener listener;

    public StuItemAdapter(List<StudentInfo.TableBean> items,ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public StuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stu_table, parent, false);

        return new StuItemViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(StuItemViewHolder holder, int position) {
        // All binding is delegated to the holder, which reads items directly from the enclosing
        // adapter.
        holder.bindPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class StuItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        RoundImageView avatarImage;
        TextView nameText;
        /**
         * The Glide target of the last bind; it stays null until the first bind and is replaced on
         * each later one.
         */
        SimpleTarget<Drawable> avatarTarget;

        public StuItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rlContainer);
            avatarImage = itemView.findViewById(R.id.imageStuHeader);
            nameText = itemView.findViewById(R.id.tvStuName);
        }

        private void bindPosition(int position) {
            StudentInfo.TableBean bean = items.get(position);
            String headPic = bean.getHeadPic();
            String realName = bean.getRealName();

            // A null or empty name falls back to a fixed placeholder label.
            if (!TextUtils.isEmpty(realName)) {
                nameText.setText(realName);
            } else {
                nameText.setText("未知姓名");
            }

            // The stored head picture path is turned into a full URL before loading.
            String picUrl = ApiUrls.prependBaseUrl(headPic);
            // A custom target rather than into(ImageView), so the drawable is set by hand and the
            // target must be tracked for clearing.
            SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    avatarImage.setImageDrawable(resource);
                }
            };

            // Clears the previous row's request so a late avatar for an earlier student cannot
            // land on this recycled view; it must run before avatarTarget is overwritten.
            GlideApp.with(AndroidUtils.getAppContext()).clear(avatarTarget);
            avatarTarget = target;

            // Both memory and disk caching are skipped, so every bind fetches the avatar again,
            // with the bundled head image shown while loading and on error.
            GlideApp.with(AndroidUtils.getAppContext())
                    .asDrawable()
                    .dontTransform().dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(picUrl)
                    .placeholder(R.mipmap.girl_head)
                    .error(R.mipmap.girl_head)
                    .into(target);

            // getAdapterPosition is read at tap time, so the reported index follows later moves of
            // this row.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
