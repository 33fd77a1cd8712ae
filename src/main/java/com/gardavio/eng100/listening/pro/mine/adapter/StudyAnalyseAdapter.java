/*
 * Shows each student's analysis row with name, avatar and a score derived from the integer mark.
 * The avatar is loaded through a Glide target stored on the holder, and the previous target is
 * cleared before each new load so reused holders don't receive stale images. A tap reports the
 * holder's current adapter position to the listener.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.StudentAnalyseInfo;

import java.util.List;

/**
 * 摘要:学生学习分析
 */
public class StudyAnalyseAdapter extends RecyclerView.Adapter<StudyAnalyseAdapter.StudyAnalyseViewHolder> {

    private final List<StudentAnalyseInfo.DataBean> items;
    private ItemClickListener listener;

    public StudyAnalyseAdapter(List<StudentAnalyseInfo.DataBean> items, ItemClickListener listener) {
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public StudyAnalyseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_study_analyse, parent, false);

        return new StudyAnalyseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StudyAnalyseViewHolder holder, int position) {
        StudentAnalyseInfo.DataBean bean = items.get(position);

        String headPic = bean.getHeadPic();
        // The mark is an integer and the displayed score is derived from it below.
        int correct = bean.getMark();
        String realName = bean.getRealName();

        holder.nameText.setText(realName);

        // The score is the mark times 0.30, shown with at most two decimals (mark 18 gives "5.4").
        String value = String.valueOf(correct * 0.30);
        // The raw double string can carry binary rounding digits (18 * 0.30 gives
        // "5.3999999999999995"), so it goes through the number formatter before display.
        holder.scoreText.setText(NumberFormatUtils.formatNumericString(value));

        String picUrl = ApiUrls.prependBaseUrl(headPic);
        // Clearing the old target first stops an earlier student's avatar from arriving after this
        // bind and replacing the new one.
        GlideApp.with(AndroidUtils.getAppContext()).clear(holder.avatarTarget);
        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                holder.avatarImage.setImageDrawable(resource);
            }
        };
        // Saved so the next bind of this holder can clear this request.
        holder.avatarTarget = target;

        // No memory or disk cache is used, so each bind reloads the avatar, with the bundled head
        // image as placeholder and error image.
        GlideApp.with(AndroidUtils.getAppContext())
                .asDrawable()
                .dontTransform().dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(picUrl)
                .placeholder(R.mipmap.boy_head)
                .error(R.mipmap.boy_head)
                .into(target);

        // The position is read at tap time, so the listener gets the row's current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class StudyAnalyseViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatarImage;
        /**
         * Target of the most recent avatar request for this holder; it is null until the first
         * bind.
         */
        SimpleTarget<Drawable> avatarTarget;
        TextView nameText;
        TextView scoreText;

        public StudyAnalyseViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.imageStuHeader);
            nameText = itemView.findViewById(R.id.tvStuName);
            scoreText = itemView.findViewById(R.id.tvRight);
        }
    }
}
