/*
 * A TextView that turns a tap into a word selection. When the finger lifts, it widens the touched
 * character offset over letters, apostrophes and hyphens, highlights that range with a background
 * span and a text-colour span, and reports the word to the listener. Text is always stored as
 * spannable so the spans can be applied in place. With single-select on, only the latest highlight
 * is kept.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 可点选单词的文本：点击时选中所在的英文单词（改变前景色和背景色）并回调WordClickListener
 */
public class SelectableTextView extends AppCompatTextView {

    private boolean singleSelect;
    private int selectBackColor = Color.LTGRAY;
    private int selectFrontColor = Color.BLACK;
    private WordClickListener wordClickListener;
    /**
     * The spans of the most recent selection, kept so that single-select mode can remove them on
     * the next tap.
     */
    private BackgroundColorSpan backSpan;
    private ForegroundColorSpan frontSpan;

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // 选中单词时要在文本上加样式，所以文本总是可加样式的
        super.setText(text, BufferType.SPANNABLE);
    }

    public void setEnableSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setSelectTextBackColor(int color) {
        this.selectBackColor = color;
    }

    public void setSelectTextFrontColor(int color) {
        this.selectFrontColor = color;
    }

    public void setOnWordClickListener(WordClickListener listener) {
        this.wordClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch selects, and only when the text is Spannable, which the setText
        // override guarantees.
        if (event.getAction() == MotionEvent.ACTION_UP && getText() instanceof Spannable) {
            // The scan moves back from offset-1 and forward from offset. Example: in "it's fine",
            // a tap at offset 2 moves start back to 0 and end forward to 4, giving "it's".
            int offset = getOffsetForPosition(event.getX(), event.getY());
            CharSequence text = getText();
            int start = offset, end = offset;
            while (start > 0 && isWordChar(text.charAt(start - 1))) start--;
            while (end < text.length() && isWordChar(text.charAt(end))) end++;
            // An empty range means neither neighbour of the offset is a word character, for
            // example a tap between two spaces, so the event goes to default handling.
            if (start < end) {
                selectWord((Spannable) text, start, end);
                if (wordClickListener != null) {
                    wordClickListener.onWordClick(text.subSequence(start, end).toString());
                }
                // Consuming the event keeps the base class from also acting on this lift.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void selectWord(Spannable text, int start, int end) {
        // Without single-select, the old spans stay attached and earlier words stay highlighted;
        // only the field references are overwritten.
        if (singleSelect && backSpan != null) {
            text.removeSpan(backSpan);
            text.removeSpan(frontSpan);
        }
        // Fresh span objects are needed: setting an already attached span again would move it
        // instead of adding a second highlight.
        backSpan = new BackgroundColorSpan(selectBackColor);
        frontSpan = new ForegroundColorSpan(selectFrontColor);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the highlight.
        text.setSpan(backSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(frontSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static boolean isWordChar(char c) {
        // Only ASCII letters count, so digits and accented letters end a word, while apostrophes
        // and hyphens keep contractions and hyphenated words whole.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'' || c == '-';
    }
}
