/*
 * Lists answer records, one row each with title, book name, mark and answer date. The date is
 * reformatted by TextFormatUtils before display. A tap on a row hands the position it was bound at
 * to the listener.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.StuRecordInfo;

import java.util.List;

/**
 * 摘要:答题记录
 */
public class StuRecordAdapter extends RecyclerView.Adapter<StuRecordAdapter.StuRecordViewHolder> {

    private final List<StuRecordInfo.TableBean> items;
    private final ItemClickListener listener;

    public StuRecordAdapter(List<StuRecordInfo.TableBean> items,ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns the default type, so every row uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public StuRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record, parent, false);

        return new StuRecordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StuRecordViewHolder holder, int position) {
        StuRecordInfo.TableBean bean = items.get(position);

        // The record's title text goes to the title view and its book name to the book view,
        // whatever the local names suggest.
        String itemBookName = bean.getTitleText();
        String itemText = bean.getBookname();
        String itemMark = bean.getMark();
        String itemDate = bean.getAnswerDate();

        holder.titleText.setText(itemBookName);
        // An empty book name clears the view's text.
        if (!TextUtils.isEmpty(itemText)) {
            holder.bookNameText.setText(itemText);
        } else {
            holder.bookNameText.setText("");
        }

        holder.markText.setText(itemMark);
        // The raw answer date is passed through formatChineseDate before display.
        holder.dateText.setText(TextFormatUtils.formatChineseDate(itemDate));

        // The listener captures the position from this bind, so it reports that index until the
        // row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(v,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class StuRecordViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView bookNameText;
        TextView markText;
        TextView dateText;

        public StuRecordViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvQTitle);
            markText = itemView.findViewById(R.id.tvP);
            bookNameText = itemView.findViewById(R.id.tvBookTitle);
            dateText = itemView.findViewById(R.id.tvDate);
        }
    }
}
