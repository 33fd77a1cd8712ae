/*
 * Lists answer records with question title, book title, date and an optional rightP value, and
 * reports row taps to the caller's ItemClickListener. onBindViewHolder fills each RecordViewHolder
 * straight from the record list at the bound position, and getItemCount follows that list's size.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listening.R;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {
    private final List<RecordInfo> records;
    private final ItemClickListener listener;

    public RecordAdapter(List<RecordInfo> records, ItemClickListener listener) {
        this.records = records;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, final int position) {
        // The list is read by the bound position, so it must hold at least getItemCount entries
        // when RecyclerView binds.
        RecordInfo record = records.get(position);

        holder.titleView.setText(record.getQTitle());
        holder.bookTitleView.setText(record.getBookTitle());

        String rightP = record.getRightP();
        // A null or empty rightP hides the value and its two companion views. The else branch
        // shows all three again, because the holder may be recycled from a row where they were
        // hidden.
        if (TextUtils.isEmpty(rightP)) {
            holder.pView.setVisibility(View.GONE);
            holder.rightView.setVisibility(View.GONE);
            holder.rightPView.setVisibility(View.GONE);
        } else {
            holder.pView.setText(rightP);
            holder.pView.setVisibility(View.VISIBLE);
            holder.rightView.setVisibility(View.VISIBLE);
            holder.rightPView.setVisibility(View.VISIBLE);
        }
        // The raw date from the record goes through TextFormatUtils.formatChineseDate before
        // display.
        holder.dateView.setText(TextFormatUtils.formatChineseDate(record.getDate()));
        // The listener reports the position captured when this row was bound, not the current
        // adapter position, and does nothing when no listener was given.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView rightPView;
        TextView bookTitleView;
        TextView dateView;
        TextView rightView;
        TextView pView;

        public RecordViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvQTitle);
            rightPView = itemView.findViewById(R.id.tvRightP);
            bookTitleView = itemView.findViewById(R.id.tvBookTitle);
            dateView = itemView.findViewById(R.id.tvDate);
            rightView = itemView.findViewById(R.id.tvRight);
            pView = itemView.findViewById(R.id.tvP);
        }
    }
}
