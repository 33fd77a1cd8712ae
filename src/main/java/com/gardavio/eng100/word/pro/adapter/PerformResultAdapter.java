/*
 * Lists the words from a practice result below a single summary header row. Position 0 is the
 * header, typed -1, and shows the score, the new-study count and the review count; for the learn
 * type or for modes 1 and 2, the review slot shows an accuracy percentage instead. Every later
 * position is a word row, typed 0, read from the data list at position minus one. Summary values
 * are only stored by their setters and appear when the header is next bound. Word-row clicks go to
 * the base item click listener, and taps on the collect area go to the PositionListener with
 * action code 0.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NotKnowWordInfo;
import com.gardavio.eng100.word.data.WordUtils;

import java.util.List;

public class PerformResultAdapter extends BaseRecyclerAdapter {

    /**
     * Compared with WordUtils.TYPE_LEARN when the header is bound, to decide whether accuracy
     * replaces the review count.
     */
    private final int performType;
    private PositionListener actionListener;
    private int newStudyCount = 0;
    private int reviewCount = 0;
    private int studyScore = 0;
    private int accuracy = 0;
    /**
     * Modes 1 and 2 relabel the header: accuracy replaces the review count, and the new-study
     * title changes.
     */
    private int mode = 0;

    public PerformResultAdapter(List<NotKnowWordInfo> data, int performType) {
        super(data);
        this.performType = performType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStudyScore(int studyScore) {
        this.studyScore = studyScore;
    }

    public int getNewStudyCount() {
        return newStudyCount;
    }

    public void setNewStudyCount(int newStudyCount) {
        this.newStudyCount = newStudyCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getNoMoreText() {
        return "没有更多";
    }

    @Override
    public int getHeaderCount() {
        return 1;
    }

    /**
     * Only position 0 gets the header type, and createItemViewHolder picks its layout from this
     * value.
     */
    @Override
    public int getItemType(int position) {
        return position == 0 ? -1 : 0;
    }

    @Override
    public PerformResultViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_perform_result_top, parent, false);
        } else if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_perform_result_word, parent, false);
        }
        return new PerformResultViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        PerformResultViewHolder resultViewHolder = (PerformResultViewHolder) holder;
        bindResultItem(resultViewHolder, position);
    }

    public void bindResultItem(@NonNull PerformResultViewHolder holder, int position) {

        // When the learn type or mode 1 or 2 applies, the review count written just above is
        // overwritten. For example, an accuracy of 85 shows as "85%" under the title 正确率
        // (accuracy).
        if (getItemViewType(position) == -1) {
            holder.studyScoreView.setText(String.valueOf(studyScore));
            holder.newStudyView.setText(String.valueOf(newStudyCount));
            holder.reviewView.setText(String.valueOf(reviewCount));

            if (performType == WordUtils.TYPE_LEARN || mode==1 || mode==2){
                holder.reviewTitleView.setText("正确率");
                holder.reviewView.setText(accuracy + "%");
            }
            if (mode==1 || mode==2){
                holder.newStudyTitleView.setText("检测单词");
            }
        } else if (getItemViewType(position) == 0) {
            // The data index is shifted by the header, so position 3 reads item 2.
            NotKnowWordInfo notKnowWordInfo = (NotKnowWordInfo) getData().get(position - 1);
            holder.wordView.setText(notKnowWordInfo.getWord());
            holder.partOfSpeechView.setText(notKnowWordInfo.getPart_Of_Speech());
            holder.chineseView.setText(notKnowWordInfo.getChinese());
            String phoneticSymbol = notKnowWordInfo.getEn_Phonetic_Symbol();
            // A non-empty symbol is wrapped in slashes, so "abc" becomes "/abc/". An empty or null
            // symbol clears the text, so a recycled row shows no leftover symbol.
            if (!TextUtils.isEmpty(phoneticSymbol)) {
                holder.phoneticView.setText("/" + phoneticSymbol + "/");
            } else {
                holder.phoneticView.setText("");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            holder.collectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onPositionChanged(0, holder.getAdapterPosition());
                    }
                }
            });
            // The icon is set in both branches, so a recycled row always shows this word's own
            // collect flag.
            if (notKnowWordInfo.isCollect()) {
                holder.collectImage.setImageResource(R.drawable.vector_drawable_selected_collect_icon);
            } else {
                holder.collectImage.setImageResource(R.drawable.vector_drawable_collect_icon);
            }
        }
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setOnClickActionListener(PositionListener listener) {
        this.actionListener = listener;
    }

    /**
     * One holder type serves both layouts by looking up every id. findViewById returns null for
     * ids the inflated layout lacks, so bindResultItem touches only the views of the row type it
     * is binding.
     */
    class PerformResultViewHolder extends BaseViewHolder {
        private final TextView studyScoreView;
        private final TextView newStudyView;
        private final TextView reviewView;
        private final TextView wordView;
        private final TextView partOfSpeechView;
        private final TextView phoneticView;
        private final TextView chineseView;
        private final ImageView collectImage;
        private final LinearLayout collectLayout;
        private final TextView newStudyTitleView;
        private final TextView reviewTitleView;

        public PerformResultViewHolder(View itemView) {
            super(itemView);
            studyScoreView = itemView.findViewById(R.id.tvStudyScore);
            newStudyView = itemView.findViewById(R.id.tvNewStudyWord);
            reviewView = itemView.findViewById(R.id.tvReviewWord);
            wordView = itemView.findViewById(R.id.tvWord);
            partOfSpeechView = itemView.findViewById(R.id.tvPartOfSpeech);
            phoneticView = itemView.findViewById(R.id.tvPhoneticSymbols);
            chineseView = itemView.findViewById(R.id.tvWordChinese);
            collectLayout = itemView.findViewById(R.id.llWordCollect);
            collectImage = itemView.findViewById(R.id.imageCollect);

            reviewTitleView = itemView.findViewById(R.id.tvReviewWordTitle);
            newStudyTitleView = itemView.findViewById(R.id.tvNewStudyWordTitle);
        }
    }
}
