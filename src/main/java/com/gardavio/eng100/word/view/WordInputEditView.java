/*
 * A spelling input with a fixed letter count. setFigures caps the text length, and onDraw splits
 * the width into that many equal cells with an underline under each. An underline uses the error
 * colour where errorPositions marks its cell, and the current text colour otherwise. Every text
 * change is forwarded to the listener, and a change that leaves exactly the letter count also
 * fires onInputComplete.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 拼写输入框：固定字母个数，每个字母下画一条线（拼错的位置用指定颜色），输满时回调
 */
public class WordInputEditView extends AppCompatEditText {

    /**
     * Zero or less turns off the underlines and the completion callback.
     */
    private int figures;
    /**
     * Starts empty so onDraw can run before any errors are set; cells beyond its length count as
     * correct.
     */
    private int[] errorPositions = new int[0];
    private int errorColor = Color.RED;
    private OnCodeChangedListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2 dp stroke converted to pixels.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * 设置字母个数
     */
    public void setFigures(int figures) {
        this.figures = figures;
        // setFilters replaces any earlier filters, including ones from XML, with just this length
        // limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
        invalidate();
    }

    /**
     * @param positions 每个字母一个值：-1表示正确，其他值为拼错字母的下标
     */
    public void setErrorPositions(int[] positions, int color) {
        this.errorPositions = positions;
        this.errorColor = color;
        invalidate();
    }

    public void setOnVerificationCodeChangedListener(OnCodeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null) {
            listener.onCodeChanged(text, start, lengthBefore, lengthAfter);
            // Fires on any change that leaves the length equal to figures, so replacing a letter
            // in a full box fires it again.
            if (figures > 0 && text.length() == figures) {
                listener.onInputComplete(text);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (figures <= 0) {
            return;
        }
        // Example: a width of 300 px with 5 letters gives 60 px cells. The first line runs from
        // 7.5 to 52.5 px, leaving a quarter-cell gap between neighbouring lines.
        float cell = (float) getWidth() / figures;
        // Lifting the line by one stroke width keeps the whole stroke inside the view.
        float y = getHeight() - linePaint.getStrokeWidth();
        for (int i = 0; i < figures; i++) {
            // Any entry of 0 or more marks the cell wrong; -1 and any other negative value count
            // as correct.
            boolean error = i < errorPositions.length && errorPositions[i] >= 0;
            linePaint.setColor(error ? errorColor : getCurrentTextColor());
            canvas.drawLine(i * cell + cell / 8, y, (i + 1) * cell - cell / 8, y, linePaint);
        }
    }

    public interface OnCodeChangedListener {
        void onCodeChanged(CharSequence s, int start, int before, int count);

        void onInputComplete(CharSequence verificationCode);
    }
}
