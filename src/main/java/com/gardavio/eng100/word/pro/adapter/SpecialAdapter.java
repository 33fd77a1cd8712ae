/*
 * Shows one row per word resource, with its name, its word count and a learning badge, using a
 * single view type and a footer. Rows are read from the list held here, which is the same object
 * handed to the base adapter, so both see the same entries. Clicks go to the base item click
 * listener with the holder's current adapter position, and only when that listener is set.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import java.util.List;

/**
 * @desc :专项训练单词集合适配器
 */
public class SpecialAdapter extends BaseRecyclerAdapter {

    /**
     * Read by bindSpecialItem instead of getData; both refer to the same list object.
     */
    private final List<WordResourceInfo> wordResources;


    public SpecialAdapter(List wordResources) {
        super(wordResources);
        this.wordResources = wordResources;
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
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public SpecialViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_words_special,parent,false);
        return new SpecialViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        SpecialViewHolder specialViewHolder = (SpecialViewHolder) holder;
        bindSpecialItem(specialViewHolder,position);
    }

    public void bindSpecialItem(@NonNull SpecialViewHolder holder, int position){
        WordResourceInfo wordResourceInfo = wordResources.get(position);
        holder.letterTitleView.setText(wordResourceInfo.getName());
        // The count is followed by the character 词 (words), so a count of 50 shows as "50词".
        holder.wordsCountView.setText(String.valueOf(wordResourceInfo.getWordCount()).concat("词"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnItemClickListener()!=null){
                    getOnItemClickListener().onItemClick(v,holder.getAdapterPosition());
                }
            }
        });
        // The badge image and its label are toggled together. Both branches set visibility, so a
        // recycled row never keeps the previous resource's badge.
        if (wordResourceInfo.isPerform()) {
            holder.learningImage.setVisibility(View.VISIBLE);
            holder.learningView.setVisibility(View.VISIBLE);
        } else {
            holder.learningImage.setVisibility(View.GONE);
            holder.learningView.setVisibility(View.GONE);
        }
    }

    class SpecialViewHolder extends BaseViewHolder {
        private final TextView letterTitleView;
        private final TextView wordsCountView;
        private final ImageView learningImage;
        private final TextView learningView;

        public SpecialViewHolder(View itemView) {
            super(itemView);
            letterTitleView = itemView.findViewById(R.id.tvLetterTitle);
            wordsCountView = itemView.findViewById(R.id.tvWordsCount);
            learningImage = itemView.findViewById(R.id.imageLearning);
            learningView = itemView.findViewById(R.id.tvLearning);
        }
    }
}
