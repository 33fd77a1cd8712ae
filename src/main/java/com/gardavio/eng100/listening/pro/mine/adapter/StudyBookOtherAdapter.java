/*
 * Lists textbooks grouped by class. A book bean flagged as first in its group uses a layout that
 * adds a class header (name and code) above the book, and the other books use the plain book
 * layout. Every row shows the cover and name the same way as the simpler book list. Practice and
 * answer actions are shown depending on the book type, and a tap on either is sent to a
 * PositionListener with action code 2 or 1 plus the row position.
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
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.StudyAnalyseInfo;

import java.util.List;

/**
 * 摘要:学习分析-教材
 */
public class StudyBookOtherAdapter extends RecyclerView.Adapter<StudyBookOtherAdapter.StudyBookOtherViewHolder> {


    private final List<StudyAnalyseInfo.TableBean.BooksBean> items;
    private ItemClickListener itemListener;
    private int selectedPosition = 0;
    /**
     * Receives practice and answer taps; it stays null until setOnClickActionListener is called,
     * and taps are ignored while it is null.
     */
    private PositionListener clickActionListener;


    public StudyBookOtherAdapter(List<StudyAnalyseInfo.TableBean.BooksBean> items, ItemClickListener listener) {
        this.items = items;
        this.itemListener = listener;
    }

    public void setOnClickActionListener(PositionListener actionListener) {
        this.clickActionListener = actionListener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @NonNull
    @Override
    public StudyBookOtherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        // Type -1 inflates the layout that carries the class header and type 0 inflates the plain
        // book row.
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_study_top, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_study_book, parent, false);
        }
        return new StudyBookOtherViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the bean's isFirst flag rather than from the position, so any row
        // can start a new class group.
        StudyAnalyseInfo.TableBean.BooksBean bean = items.get(position);
        boolean isFirst = bean.isFirst();
        return isFirst ? -1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull StudyBookOtherViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        StudyAnalyseInfo.TableBean.BooksBean bean = items.get(position);

        if (viewType == -1) {
            // The divider above the class header is hidden on the very first row and shown on
            // later group headers to separate them from the previous class.
            if (position == 0) {
                holder.lineClass.setVisibility(View.GONE);
            } else {
                holder.lineClass.setVisibility(View.VISIBLE);
            }

            // Class fields are set only for header rows, since the plain layout has no such views
            // and their holder fields are null there.
            holder.classNameText.setText(bean.getClassStr());
            holder.classCodeText.setText(bean.getClassCode());
        }

        String pictureUrl = bean.getPicTure();
        String bookName = bean.getBookName();
        String bookType = bean.getBookType();

        holder.titleText.setText(bookName);

        // Same cover handling as the plain book list: a URL loads through Glide into the view, and
        // an empty one clears any pending load and shows the bundled cover.
        if (!TextUtils.isEmpty(pictureUrl)) {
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
            GlideApp.with(AndroidUtils.getAppContext()).clear(holder.bookImage);
            holder.bookImage.setImageResource(R.mipmap.bg_book_blue);
        }

        // "1".equals accepts null, so a type of "1" shows only practice and any other value,
        // including null, shows both actions.
        if ("1".equals(bookType)) {
            // Null checks guard layouts that lack these views.
            if (holder.practiceText != null) {
                holder.practiceText.setVisibility(View.VISIBLE);
            }

            if (holder.answerText != null) {
                holder.answerText.setVisibility(View.GONE);
            }
        } else {
            if (holder.practiceText != null) {
                holder.practiceText.setVisibility(View.VISIBLE);
            }

            if (holder.answerText != null) {
                holder.answerText.setVisibility(View.VISIBLE);
            }
        }

        // A fresh listener on each bind captures this bind's position; code 1 marks an answer tap
        // and code 2 a practice tap.
        if (holder.answerText != null) {
            holder.answerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickActionListener != null) {
                        clickActionListener.onPositionChanged(1, position);
                    }
                }
            });
        }

        if (holder.practiceText != null) {
            holder.practiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickActionListener != null) {
                        clickActionListener.onPositionChanged(2, position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One holder serves both layouts; views missing from the inflated layout are null, which is
     * why class views are touched only for type -1 and the action views are null-checked.
     */
    class StudyBookOtherViewHolder extends RecyclerView.ViewHolder {
        View lineClass;
        TextView classNameText;
        TextView classCodeTitleText;
        TextView classCodeText;

        View lineClassBook;
        ConstraintLayout containerLayout;
        RoundedImageView bookImage;
        TextView titleText;
        TextView hintText;
        ImageView arrowImage;
        View lineBook;
        TextView practiceText;
        TextView answerText;

        public StudyBookOtherViewHolder(View itemView) {
            super(itemView);

            lineClass = itemView.findViewById(R.id.lineClass);
            classNameText = itemView.findViewById(R.id.tvGradeClassName);
            classCodeTitleText = itemView.findViewById(R.id.tvClassCodeTitle);
            classCodeText = itemView.findViewById(R.id.tvClassCode);
            lineClassBook = itemView.findViewById(R.id.lineClassBook);

            containerLayout = itemView.findViewById(R.id.consContainer);
            bookImage = itemView.findViewById(R.id.item_img_book);
            titleText = itemView.findViewById(R.id.item_book_title);
            hintText = itemView.findViewById(R.id.item_book_hint);
            arrowImage = itemView.findViewById(R.id.imageInto);
            lineBook = itemView.findViewById(R.id.lineBook);
            practiceText = itemView.findViewById(R.id.tvPractice);
            answerText = itemView.findViewById(R.id.tvAnswer);

        }
    }
}
