/*
 * Shows one row per plan word using item_plan_word_list, with a single view type and a footer.
 * Binding only attaches a click listener, so each row's content comes from the layout alone.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;

import java.util.List;

public class PlanWordListAdapter extends BaseRecyclerAdapter {

    /**
     * Refers to the same list that was passed to the base adapter, typed by its element class.
     */
    private final List<Word> words;

    public PlanWordListAdapter(List data) {
        super(data);
        this.words = data;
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
    public PlanWordListViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_word_list,parent,false);
        return new PlanWordListViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        PlanWordListViewHolder wordListViewHolder = (PlanWordListViewHolder) holder;
        bindWordItem(wordListViewHolder,position);
    }

    /**
     * Reports the position captured when the row was bound, not the holder's current adapter
     * position, and skips the call when no item click listener is set.
     */
    public void bindWordItem(@NonNull PlanWordListViewHolder holder, int position){
         holder.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (getOnItemClickListener()!=null){
                     getOnItemClickListener().onItemClick(v,position);
                 }
             }
         });
    }

    class PlanWordListViewHolder extends BaseViewHolder {


        public PlanWordListViewHolder(View itemView) {
            super(itemView);
        }
    }
}
