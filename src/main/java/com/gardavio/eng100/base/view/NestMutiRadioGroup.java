/*
 * Radio group that finds buttons at any depth: after inflation it walks all descendants, gives
 * each CompoundButton an id and a shared listener, and remembers the checked one. When a button
 * becomes checked, the previous one is unchecked by id and the group listener is told. Buttons
 * added after inflation are not tracked.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * 单选组：与 RadioGroup 相同，但单选按钮可以嵌套在任意层级的子布局中
 */
public class NestMutiRadioGroup extends LinearLayout {

    /**
     * Id of the button last checked, NO_ID if none; unchecking a button by hand leaves it
     * unchanged.
     */
    private int checkedId = View.NO_ID;
    /**
     * Set while the group unchecks a button, so childListener ignores that change.
     */
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        // Only a button turning checked counts; unchecks do not change checkedId.
        if (protectFromCheckedChange || !isChecked) {
            return;
        }
        setCheckedId(button.getId());
    };

    public NestMutiRadioGroup(Context context) {
        super(context);
    }

    public NestMutiRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once after children are inflated, so buttons nested in child layouts exist by now.
        attachButtons(this);
    }

    private void attachButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) child;
                if (button.getId() == View.NO_ID) {
                    // Buttons need ids because the group later finds the previous one with
                    // findViewById.
                    button.setId(View.generateViewId());
                }
                if (button.isChecked()) {
                    // If several start checked, the last one in traversal order is recorded.
                    checkedId = button.getId();
                }
                button.setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                // Recurses so buttons nested in any layout depth are found.
                attachButtons((ViewGroup) child);
            }
        }
    }

    private void setCheckedId(int id) {
        int previous = checkedId;
        checkedId = id;
        // No uncheck when nothing was checked before or the same button fires again; the listener
        // is still called.
        if (previous != View.NO_ID && previous != id) {
            // Searches this group's descendants by id.
            View old = findViewById(previous);
            if (old instanceof CompoundButton) {
                protectFromCheckedChange = true;
                ((CompoundButton) old).setChecked(false);
                protectFromCheckedChange = false;
            }
        }
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestMutiRadioGroup group, int checkedId);
    }
}
