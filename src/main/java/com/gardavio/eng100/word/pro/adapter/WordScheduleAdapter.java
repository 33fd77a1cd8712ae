/*
 * Shows a day-by-day schedule of WordSchedulerInfo items with a "没有更多" footer. Each item's type
 * comes from isFinish: finished items use one layout and show their 1-based day number and correct
 * rate, unfinished items use another and only forward clicks. Both kinds report the clicked row's
 * current position to the base class's item click listener.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordSchedulerInfo;

import java.util.List;

public class WordScheduleAdapter extends BaseRecyclerAdapter {

    public WordScheduleAdapter(List list) {
        super(list);
    }

    @Override
    public int getItemType(int position) {
        // Every data item must be a WordSchedulerInfo, or the cast throws ClassCastException.
        return ((WordSchedulerInfo) getData().get(position)).isFinish() ? 0 : 1;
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
    public ScheduleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createScheduleHolder(parent, viewType);
    }

    public ScheduleViewHolder createScheduleHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than 0 or 1, which getItemType never returns.
        View view = null;
        if (viewType == 0) {// 已完成的
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_schedule_finish, parent, false);
        } else if (viewType == 1) {// 未完成的
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_schedule_no_finish, parent, false);
        }
        return new ScheduleViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        bindSchedule((ScheduleViewHolder) baseViewHolder, position);
    }

    public void bindSchedule(@NonNull final ScheduleViewHolder holder, final int position) {
        // Uses the type fixed when the holder was created, which matches the layout the holder
        // inflated.
        final int itemViewType = holder.getItemViewType();
        WordSchedulerInfo info = (WordSchedulerInfo) getData().get(position);
        if (itemViewType == 0) {// 已完成的
            // The day shown is the row index plus one: row 0 shows "1", row 6 shows "7"; it does
            // not come from the info object.
            holder.dayView.setText(String.valueOf(position + 1));
            holder.rateView.setText(info.getCorrectRate());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(view, holder.getAdapterPosition());
                    }
                }
            });
        } else { // 未完成的
            // Unfinished rows fill no text; dayView and rateView are not touched here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(view, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    class ScheduleViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        /**
         * Read only for finished rows; a lookup yields null when the inflated layout has no such
         * id.
         */
        TextView dayView = null;
        TextView rateView = null;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.tvDay);
            rateView = itemView.findViewById(R.id.tvCurrentRate);
        }
    }
}
