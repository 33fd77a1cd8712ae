/*
 * Shows a scrollable list of listening samples, one row per sample with its name, its unit count
 * and its answered count, followed by a fixed footer label. Rows are built from
 * item_special_sample, and each bind fills the row from the TableBean at that position. Each bind
 * also installs a click handler that passes the row and its position to the optional item click
 * listener.
 */
package com.wh.listen.special.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialSample;

import java.util.List;

public class ListenSpecialSampleAdapter extends BaseRecyclerAdapter {

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createSampleHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only ever creates SampleViewHolder
        // instances.
        bindSampleHolder((SampleViewHolder) holder, position);
    }

    public ListenSpecialSampleAdapter(AppCompatActivity activity, List<ListenSpecialSample.TableBean> list) {
        super(activity, list);
    }

    @Override
    protected void initialize() {

    }

    public SampleViewHolder createSampleHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; attaching
        // here would add the view twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_sample, parent, false);
        return new SampleViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        // The footer is always appended after the last item, including when the list is empty.
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    public void bindSampleHolder(@NonNull SampleViewHolder holder, int position) {
        // The list passed to the constructor must hold TableBean items, or this cast throws.
        ListenSpecialSample.TableBean sample = (ListenSpecialSample.TableBean) getItems().get(position);
        String answeredCount = sample.getAnsweredCount();
        String itemName = sample.getItemName();
        String unitCount = sample.getUnitCount();
        holder.titleText.setText(itemName);
        holder.allCountText.setText(unitCount);
        holder.answeredCountText.setText(answeredCount);
        // A recycled holder gets a new listener on every bind, which replaces the old row's
        // handler. The position is captured at bind time, so it can go stale if items move without
        // a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item click listener is optional, so a click with no listener registered does
                // nothing.
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, position);
                }
            }
        });
    }


    /**
     * Looks up each child view once when the row is created, so binds do not repeat findViewById.
     */
    class SampleViewHolder extends BaseViewHolder {
        private View lineView;
        private TextView titleText;
        private TextView answeredCountText;
        private TextView answeredCountStrikeText;
        private TextView allCountText;
        private ImageView iconView;

        public SampleViewHolder(View itemView) {
            super(itemView);
            lineView = itemView.findViewById(R.id.viewLineLeft);
            titleText = itemView.findViewById(R.id.tvListenTitle);
            answeredCountText = itemView.findViewById(R.id.tvAnsweredCount);
            answeredCountStrikeText = itemView.findViewById(R.id.tvAnsweredCountTiltLine);
            allCountText = itemView.findViewById(R.id.tvAnsweredAllCount);
            iconView = itemView.findViewById(R.id.imageIcon);
        }
    }
}
