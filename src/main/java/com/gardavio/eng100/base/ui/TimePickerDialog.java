/*
 * Picker dialog with two side-by-side wheels for hour and minute. The constructor fills
 * zero-padded labels, createContentView builds the wheels from them starting at the stored
 * indexes, each wheel's pick listener writes its index back, and onConfirm turns the two indexes
 * into strings for the submit listener.
 */
package com.gardavio.eng100.base.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.gardavio.eng100.base.view.picker.LineConfig;
import com.gardavio.eng100.base.view.picker.OnItemPickListener;
import com.gardavio.eng100.base.view.picker.PickerDialog;
import com.gardavio.eng100.base.view.picker.ArrayWheelAdapter;
import com.gardavio.eng100.base.view.picker.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 时间选择器
 */
public class TimePickerDialog extends PickerDialog {

    private WheelView hourWheel;
    private WheelView minuteWheel;

    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    /**
     * Indexes into hours (0 to 23) and minutes (0 to 59); onConfirm reads the lists with them, so
     * a value outside those ranges throws there.
     */
    private int hourIndex = 0;
    private int minuteIndex = 0;

    /**
     * Only stores the value; it positions the wheel only if set before createContentView reads it.
     */
    public void setHourIndex(int hourIndex) {
        this.hourIndex = hourIndex;
    }

    public void setMinuteIndex(int minuteIndex) {
        this.minuteIndex = minuteIndex;
    }

    public TimePickerDialog(Activity activity) {
        super(activity);
        hours.clear();
        minutes.clear();
        // Builds "00" to "23"; values under 10 get a leading zero so every label has two digits,
        // e.g. 7 becomes "07". The minute loop does the same for 0 to 59.
        for (int i = 0; i < 24; i++) {
            String hour = String.valueOf(i);
            if (i < 10) {
                hour = "0" + hour;
            }
            hours.add(hour);
        }
        for (int i = 0; i < 60; i++) {
            String minute = String.valueOf(i);
            if (i < 10) {
                minute = "0" + minute;
            }
            minutes.add(minute);
        }
    }

    @Override @NonNull protected View createContentView() {
        LinearLayout contentView = new LinearLayout(activityRef.get());
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setGravity(Gravity.CENTER);
        // A weight sum of 2, with width 0 and weight 1 on each wheel, gives each wheel half the
        // row.
        contentView.setWeightSum(2);
        
        // One params object is shared by both wheels; both use weight 1, so the sharing gives them
        // the same size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

        hourWheel = new WheelView(activityRef.get());
        minuteWheel = new WheelView(activityRef.get());
        layoutParams.weight = 1f;
        hourWheel.setCanLoop(canLoop);
        hourWheel.setTextSize(textSize);
        hourWheel.setSelectedTextColor(selectedTextColor);
        hourWheel.setUnSelectedTextColor(unSelectedTextColor);
        hourWheel.setLineConfig(lineConfig);
        hourWheel.setAdapter(new ArrayWheelAdapter<>(hours));
        hourWheel.setCurrentItem(hourIndex);
        hourWheel.setDividerType(LineConfig.DividerType.FILL);
        hourWheel.setLayoutParams(layoutParams);
        // Keeps hourIndex in step with the wheel, so onConfirm reports the last picked position
        // rather than the starting one.
        hourWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override public void onItemPicked(int i, Object item) {
                hourIndex = i;
            }
        });
        contentView.addView(hourWheel);

        layoutParams.weight = 1f;
        minuteWheel.setCanLoop(canLoop);
        minuteWheel.setTextSize(textSize);
        minuteWheel.setSelectedTextColor(selectedTextColor);
        minuteWheel.setUnSelectedTextColor(unSelectedTextColor);
        minuteWheel.setLineConfig(lineConfig);
        minuteWheel.setAdapter(new ArrayWheelAdapter<>(minutes));
        minuteWheel.setCurrentItem(minuteIndex);
        minuteWheel.setDividerType(LineConfig.DividerType.FILL);
        minuteWheel.setLayoutParams(layoutParams);
        minuteWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override public void onItemPicked(int i, Object item) {
                minuteIndex = i;
            }
        });
        contentView.addView(minuteWheel);
        return contentView;
    }

    private OnSubmitListener listener;

    /**
     * Example: hourIndex 9 and minuteIndex 5 report "09" and "05"; with no listener set,
     * confirming only does what the parent does.
     */
    @Override protected void onConfirm() {
        super.onConfirm();
        if (listener != null) {
            listener.onSubmit(hours.get(hourIndex), minutes.get(minuteIndex));
        }
    }

    public void setOnSubmitHourMinuteListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    public interface OnSubmitListener {
        void onSubmit(String hour,String minute);
    }
}
