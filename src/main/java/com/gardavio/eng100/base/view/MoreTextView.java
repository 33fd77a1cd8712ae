package com.gardavio.eng100.base.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that is cut at a number of characters and then ends with a tappable "更多".
 */
public class MoreTextView extends AppCompatTextView {

    public MoreTextView(Context context) {
        super(context);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows content in target; past maxLength characters it is cut and "...更多" is added, whose tap
     * goes to moreListener.
     */
    public void setContent(String content, int maxLength, TextView target, final OnClickListener moreListener) {
        if (content == null) {
            content = "";
        }
        if (content.length() <= maxLength) {
            target.setText(content);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(content.substring(0, maxLength)).append("...");
        int start = text.length();
        text.append("更多");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (moreListener != null) {
                    moreListener.onClick(widget);
                }
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(text);
        target.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
