/*
 * Binds a RecyclerView list of sample entries, each showing a title, a rate with a percent sign,
 * and a sentence giving how many students answered. onCreateViewHolder and onBindViewHolder only
 * delegate to createSampleHolder and bindSample, which do the inflation and binding. A click on an
 * item's container goes to the optional ItemClickListener together with the holder's current
 * adapter position.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listentest.bean.SampleInfo;

import java.util.List;

public class StudySampleAdapter extends RecyclerView.Adapter<StudySampleAdapter.SampleViewHolder> {
    private final List<SampleInfo.TableBean> items;
    private final ItemClickListener listener;

    public StudySampleAdapter(List<SampleInfo.TableBean> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    public SampleViewHolder createSampleHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View itemView=inflater.inflate(R.layout.item_study_sample,parent,false);
        return new SampleViewHolder(itemView);
    }

    public void bindSample(@NonNull SampleViewHolder viewHolder, int position) {
        SampleInfo.TableBean table=items.get(position);
        viewHolder.titleView.setText(table.getTitleText());
        // The rate is shown as given with "%" appended, so a rate of "85" reads "85%".
        viewHolder.rateView.setText(table.getRate().concat("%"));

        String stuCount=table.getStuCount();
        // An empty or null count is shown as "0", so the highlighted span below still covers one
        // character.
        if(TextUtils.isEmpty(stuCount)){
            stuCount="0";
        }
        String countText="共 ".concat(stuCount).concat(" 个学生答题");
        // The count starts at index 2, right after the two characters "共 ", and ends at 2 plus its
        // length. With stuCount "35" the text is "共 35 个学生答题", and the color, size and bold spans
        // all cover indices 2 to 4, which is the digits "35".
        SpannableString spannable=new SpannableString(countText);
        //设置文本颜色
        spannable.setSpan(new ForegroundColorSpan(AndroidUtils.getColor(R.color.item_yellow_text_color_daylight)), 2,stuCount.length()+2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字大小
        spannable.setSpan(new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x13),false),
                2,stuCount.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置加粗
        spannable.setSpan(new StyleSpan(Typeface.BOLD),
                2,stuCount.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.countView.setText(spannable);

        // A new click listener is set on every bind. It reads getAdapterPosition when clicked
        // rather than using the bound position, so the index follows the item's current place in
        // the adapter. When listener is null, clicks do nothing.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemClick(v,viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull SampleViewHolder holder, int position) {
        bindSample(holder,position);
    }

    @NonNull
    @Override
    public SampleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSampleHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SampleViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout container;
        TextView titleView,rateView,countView;

        public SampleViewHolder(View itemView) {
            super(itemView);
            container=itemView.findViewById(R.id.consContainer);
            titleView=itemView.findViewById(R.id.tv_sample_title);
            rateView=itemView.findViewById(R.id.tv_sample_right);
            countView=itemView.findViewById(R.id.tvStuCount);
        }
    }
}
