/*
 * Shows year, month and day wheels whose choices are bounded by the start and end dates. Each
 * wheel listener updates the selected field and rebuilds the wheels below it. fillMonths clamps
 * the month and calls fillDays, which clamps the day, so the selection always stays within the
 * range. Range and selection setters take effect when show next calls createContentView.
 */
package com.gardavio.eng100.base.view.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日选择器：年、月、日三个滚轮，范围由 setRangeStart / setRangeEnd 限定，
 * 日按所选年月的天数变化。确定时把两位数的月、日交给 OnDatePickListener。
 */
public class DatePickerDialog extends PickerDialog {

    /**
     * The default range runs from 1970-01-01 to 2100-12-31.
     */
    private int startYear = 1970, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    /**
     * The selection is held as plain numbers with month counted from 1; wheel indices are
     * converted by subtracting the first value.
     */
    private int year, month, day;
    private boolean labelVisible = true;
    private boolean weightEnabled;
    private boolean resetOnWheel;
    private OnDatePickListener datePickListener;
    private OnWheelListener wheelListener;
    private WheelView monthWheel, dayWheel;
    private final List<String> years = new ArrayList<>();
    private final List<String> months = new ArrayList<>();
    private final List<String> days = new ArrayList<>();

    public DatePickerDialog(Activity activity) {
        super(activity);
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
    }

    public void setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
    }

    public void setWeightEnabled(boolean weightEnabled) {
        this.weightEnabled = weightEnabled;
    }

    /**
     * 滑动年或月后，月、日回到范围内的第一项
     */
    public void setResetOnWheel(boolean resetOnWheel) {
        this.resetOnWheel = resetOnWheel;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String getSelectedYear() {
        return String.valueOf(year);
    }

    public String getSelectedMonth() {
        return twoDigits(month);
    }

    public String getSelectedDay() {
        return twoDigits(day);
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.datePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.wheelListener = listener;
    }

    @NonNull
    @Override
    protected View createContentView() {
        Activity activity = activityRef.get();
        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER);
        years.clear();
        for (int y = startYear; y <= endYear; y++) {
            years.add(String.valueOf(y));
        }
        // Clamps the year into the range, so the wheel index below is never negative or past the
        // end; for example start 2000 and year 2024 give index 24.
        year = Math.max(startYear, Math.min(endYear, year));
        WheelView yearWheel = addWheel(activity, content, "年");
        yearWheel.setAdapter(new ArrayWheelAdapter<>(years));
        yearWheel.setCurrentItem(year - startYear);
        // The year listener works out the year from the index, because every year in the range
        // appears in the list.
        yearWheel.setOnItemPickListener((OnItemPickListener<String>) (index, item) -> {
            year = startYear + index;
            if (resetOnWheel) {
                // With reset on, month and day jump to the first allowed values for the new year
                // before fillMonths clamps them.
                month = firstMonth();
                day = firstDay();
            }
            // The month range depends on the year, so the month list is rebuilt, and through
            // fillMonths the day list too.
            fillMonths();
            if (wheelListener != null) {
                wheelListener.onYearWheeled(index, item);
            }
        });
        // The month and day wheels are kept in fields because fillMonths and fillDays rebuild
        // their adapters later.
        monthWheel = addWheel(activity, content, "月");
        monthWheel.setOnItemPickListener((OnItemPickListener<String>) (index, item) -> {
            // The month list begins at firstMonth, so with start 2000-03 and year 2000, index 0
            // means March.
            month = firstMonth() + index;
            if (resetOnWheel) {
                day = firstDay();
            }
            fillDays();
            if (wheelListener != null) {
                wheelListener.onMonthWheeled(index, item);
            }
        });
        dayWheel = addWheel(activity, content, "日");
        dayWheel.setOnItemPickListener((OnItemPickListener<String>) (index, item) -> {
            // The day index is also offset, by firstDay, which is above 1 only in the start year
            // and month.
            day = firstDay() + index;
            if (wheelListener != null) {
                wheelListener.onDayWheeled(index, item);
            }
        });
        // This call must come after both wheels exist, because it sets adapters on monthWheel and
        // dayWheel.
        fillMonths();
        return content;
    }

    /**
     * Adds a wheel styled from the inherited PickerDialog fields, followed by its unit label when
     * labels are on.
     */
    private WheelView addWheel(Activity activity, LinearLayout content, String label) {
        WheelView wheel = new WheelView(activity);
        wheel.setCanLoop(canLoop);
        wheel.setTextSize(textSize);
        wheel.setSelectedTextColor(selectedTextColor);
        wheel.setUnSelectedTextColor(unSelectedTextColor);
        wheel.setLineConfig(lineConfig);
        // With weight on, the wheels share the width equally; otherwise each wheel wraps its own
        // content.
        content.addView(wheel, weightEnabled
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (labelVisible) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setTextColor(selectedTextColor);
            content.addView(labelView);
        }
        return wheel;
    }

    private int firstMonth() {
        // The first allowed month is the start month only in the start year; any other year starts
        // at January.
        return year == startYear ? startMonth : 1;
    }

    private int lastMonth() {
        return year == endYear ? endMonth : 12;
    }

    private int firstDay() {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    /**
     * Returns the month's real length, limited by endDay in the end year and month; for example
     * February 2024 gives 29.
     */
    private int lastDay() {
        Calendar calendar = Calendar.getInstance();
        // Setting the day to 1 keeps the calendar from rolling into the next month before the
        // month length is read.
        calendar.set(year, month - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == endYear && month == endMonth ? Math.min(endDay, max) : max;
    }

    private void fillMonths() {
        // The month is clamped before the list is rebuilt, so the current-item index lands inside
        // the new list.
        month = Math.max(firstMonth(), Math.min(lastMonth(), month));
        months.clear();
        for (int m = firstMonth(); m <= lastMonth(); m++) {
            months.add(twoDigits(m));
        }
        monthWheel.setAdapter(new ArrayWheelAdapter<>(months));
        monthWheel.setCurrentItem(month - firstMonth());
        // The day range depends on the month, so the days are refilled on every month refill.
        fillDays();
    }

    private void fillDays() {
        // Clamping keeps the day valid after a month change; for example day 31 becomes 30 when
        // moving to April.
        day = Math.max(firstDay(), Math.min(lastDay(), day));
        days.clear();
        for (int d = firstDay(); d <= lastDay(); d++) {
            days.add(twoDigits(d));
        }
        dayWheel.setAdapter(new ArrayWheelAdapter<>(days));
        dayWheel.setCurrentItem(day - firstDay());
    }

    private static String twoDigits(int value) {
        // Pads to two digits: 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    @Override
    protected void onConfirm() {
        // The listener gets the year unpadded and the month and day as two-digit strings, for
        // example "2024", "03", "09".
        super.onConfirm();
        if (datePickListener != null) {
            datePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }
}
