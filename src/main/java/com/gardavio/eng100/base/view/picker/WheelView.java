/*
 * A NumberPicker that shows adapter items by index. setAdapter turns the items into display
 * strings, sets the range to 0 through count - 1 and reselects the remembered index. Value changes
 * are reported to the OnItemPickListener as the index and the adapter item. Text size, text colour
 * and divider height are applied only on API 29 and above.
 */
package com.gardavio.eng100.base.view.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

/**
 * 滚轮选择控件，显示适配器中的各项。基于 NumberPicker：选中项与其它项同一文字颜色，
 * 分隔线总是铺满整行，所以未选中颜色、分隔线类型与颜色、可见项数、字体不改变显示。
 */
public class WheelView extends NumberPicker {

    private WheelAdapter<?> adapter;
    private boolean canLoop = true;
    private OnItemPickListener listener;
    /**
     * Remembered so that a selection made before setAdapter is applied once the new range exists.
     */
    private int currentIndex;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening a keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (listener != null && adapter != null) {
                // Since the minimum value is always 0, the picker value is the adapter index.
                listener.onItemPicked(newVal, adapter.getItem(newVal));
            }
        });
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = adapter.getItemsCount();
        // The array always has at least one entry; an empty adapter becomes a single blank item
        // with min and max both 0.
        String[] values = new String[Math.max(count, 1)];
        for (int i = 0; i < count; i++) {
            Object item = adapter.getItem(i);
            // Items that implement IPickerViewData supply their own text; others use
            // String.valueOf.
            values[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        if (count == 0) {
            values[0] = "";
        }
        // Clearing the displayed values first lets the range change without the old array being
        // indexed beyond its length.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setWrapSelectorWheel(canLoop);
        // Reapplies the remembered index against the new range.
        setValue(currentIndex);
    }

    /**
     * 设置适配器之前调用时，设置适配器后再选中
     */
    public void setCurrentItem(int index) {
        currentIndex = index;
        setValue(index);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        setWrapSelectorWheel(canLoop);
    }

    /**
     * @param textSize 文字大小（sp）
     */
    public void setTextSize(float textSize) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The size is given in sp and converted to pixels; NumberPicker.setTextSize exists
            // only from API 29.
            super.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        }
    }

    public void setSelectedTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(color);
        }
    }

    public void setUnSelectedTextColor(int color) {
    }

    public void setDividerType(LineConfig.DividerType dividerType) {
    }

    public void setDividerColor(int color) {
    }

    public void setItemsVisible(int count) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setLineConfig(LineConfig lineConfig) {
        if (lineConfig != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Divider height is thick in dp times density, for example 1 dp at density 3 gives 3
            // px; 0 hides the divider.
            setSelectionDividerHeight(lineConfig.isVisible()
                    ? (int) (lineConfig.getThick() * getResources().getDisplayMetrics().density) : 0);
        }
    }

    public void setOnItemPickListener(OnItemPickListener listener) {
        this.listener = listener;
    }
}
