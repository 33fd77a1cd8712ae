/*
 * Backs a list with one header row followed by one row per question bean. The header holds a
 * two-slice pie chart and the percent text, and each question row shows its text, right rate and
 * sort number. getItemViewType gives position 0 type -1 and every other position type 0, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder builds the chart for the
 * header and shifts the list index down by one for the other rows. setupPieChart reads percentText
 * and can replace it with "0", so the header text is set only after the chart is built.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.SimpleAnalyseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 摘要:答题解析
 */
public class SampleAnalyseAdapter extends RecyclerView.Adapter<SampleAnalyseAdapter.SampleAnalyseViewHolder> {

    /**
     * Question rows, where adapter position p shows items[p - 1] because position 0 is taken by
     * the header.
     */
    private final List<SimpleAnalyseInfo.TableBean> items;
    private ItemClickListener clickListener;
    /**
     * Whole-number percent string that drives both the chart and the header label; setupPieChart
     * turns a null or empty value into "0" on the first header bind.
     */
    private String percentText;

    public SampleAnalyseAdapter(List<SimpleAnalyseInfo.TableBean> items,
                                String percentText, ItemClickListener clickListener) {
        this.clickListener = clickListener;
        this.items = items;
        this.percentText = percentText;
    }

    /**
     * Only the two types from getItemViewType reach here: -1 gets the header layout and 0 gets the
     * question row layout.
     */
    @NonNull
    @Override
    public SampleAnalyseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sample_analyse_top, parent, false);
        } else if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sample_analyse, parent, false);
        }

        return new SampleAnalyseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SampleAnalyseViewHolder holder, int position) {

        // The type is taken from the position rather than from the data, so row 0 is always the
        // header.
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1) {
            // The chart is set up before the label so the label shows "0" when percentText came in
            // empty.
            setupPieChart(holder.pieChart);
            holder.valueText.setText(percentText);
        } else {
            // Subtracts one to skip the header; for example, position 3 reads items[2].
            SimpleAnalyseInfo.TableBean bean = items.get(position - 1);

            String itemQuestion = bean.getQuestionText();
            String itemPercent = bean.getRightRate();
            String itemTag = bean.getSortNum();

            holder.subjectTitleText.setText(itemQuestion);
            // The rate string gets a literal percent sign appended, so "85" is shown as "85%".
            holder.rightText.setText(itemPercent.concat("%"));
            holder.tagText.setText(itemTag);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (-1) and every later position is a question row (0).
        return position == 0 ? -1 : 0;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the chart.
        return items.size() + 1;
    }


    /**
     * One holder class serves both layouts; findViewById returns null for views a layout lacks, so
     * each bind branch touches only its own views.
     */
    public class SampleAnalyseViewHolder extends RecyclerView.ViewHolder {
        PieChart pieChart;
        TextView tagText;
        TextView valueText;
        TextView subjectTitleText;
        TextView rightText;
        TextView rightTitleText;

        public SampleAnalyseViewHolder(View itemView) {
            super(itemView);
            pieChart = itemView.findViewById(R.id.mPieChart);
            valueText = itemView.findViewById(R.id.tvChartsValue);
            tagText = itemView.findViewById(R.id.tvTag);
            subjectTitleText = itemView.findViewById(R.id.tv_subject_title);
            rightText = itemView.findViewById(R.id.tvRight);
            rightTitleText = itemView.findViewById(R.id.tvRightTitle);
        }
    }


    /**
     * Rebuilds the whole chart on every header bind: a donut with an 80% hole, no legend, labels
     * or rotation, and two slices for the rate and its remainder.
     */
    private void setupPieChart(PieChart pieChart) {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(0, 0, 0, 0);

        pieChart.setDragDecelerationFrictionCoef(1f);

        pieChart.setDrawCenterText(false);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.getLegend().setEnabled(false);

        pieChart.setHoleRadius(80);

        pieChart.setDrawEntryLabels(false);

        pieChart.setRotationAngle(0f);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);


        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();

        // The empty value is written back into the field, so the later label text shows "0" as
        // well.
        if (TextUtils.isEmpty(percentText)) {
            percentText = "0";
        }

        // A value that is not a plain integer, such as "85.5", makes Integer.valueOf throw
        // NumberFormatException.
        int iPercent = Integer.valueOf(percentText);

        // The two slices always sum to 100; for example, 65 yields slices of 65 and 35.
        yValues.add(new PieEntry(iPercent, ""));
        yValues.add(new PieEntry(100 - iPercent, ""));


        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x2)));

        ArrayList<Integer> colors = new ArrayList<>();

        // The first color goes to the rate slice and the second to the remainder, following the
        // order of yValues.
        colors.add(ColorTemplate.rgb("#65BE9B")); //#65BE9B
        colors.add(ColorTemplate.rgb("#E5E5E5")); //#E5E5E5
        dataSet.setColors(colors);

        dataSet.setFormLineWidth(0.5f);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A zero text size and a transparent color keep the percent values from being drawn on the
        // slices.
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.TRANSPARENT);
        pieChart.setData(data);

        // 未选择任何数据
        pieChart.highlightValues(null);
        pieChart.invalidate();
        // Turns the chart one full circle from its current angle over 1500 ms, on top of the Y
        // animation started above.
        pieChart.spin(1500, pieChart.getRotationAngle(), pieChart.getRotationAngle() + 360f, Easing.EasingOption.EaseInCubic);

    }
}
