/*
 * Helper for showing long text folded: setContent works on the TextView it is given, not on this
 * view, and shows a prefix with a clickable "全文" label. Each click rebuilds the text in the other
 * state through showFolded, so the toggle keeps no field state.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 超长文字折叠显示：超过 maxLength 个字时只显示开头并加“全文”，点击“全文”展开、再点“收起”
 */
public class MoreTextView extends AppCompatTextView {

    public MoreTextView(Context context) {
        super(context);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(final String content, final int maxLength, final TextView textView, final OnClickListener listener) {
        textView.setOnClickListener(listener);
        // Null or short text is shown in full with no toggle label.
        if (content == null || content.length() <= maxLength) {
            textView.setText(content);
            return;
        }
        // maxLength must be at least 0 here, or substring throws.
        showFolded(content, maxLength, textView, true);
    }

    private void showFolded(final String content, final int maxLength, final TextView textView, final boolean folded) {
        String action = folded ? "...全文" : " 收起";
        // Example maxLength 5, eight characters: the first 5 plus "...全文" (5 characters) gives
        // length 10.
        SpannableStringBuilder text = new SpannableStringBuilder(folded ? content.substring(0, maxLength) : content).append(action);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showFolded(content, maxLength, textView, !folded);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF20CB89);
            }
        }, text.length() - action.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // ClickableSpan gets taps only when the TextView has LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
