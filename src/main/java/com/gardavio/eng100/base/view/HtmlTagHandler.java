/*
 * Html.fromHtml tag handler that colors text inside span tags with the default color of a given
 * ColorStateList, skipping every other tag.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml 的标签处理：Html 不处理的 &lt;span&gt; 按控件的文字颜色显示，其余未知标签忽略
 */
public class HtmlTagHandler implements Html.TagHandler {

    private final ColorStateList textColors;
    /**
     * Output index where the last span opened, -1 when none is pending; only one start is held, so
     * a nested opening replaces the outer one.
     */
    private int spanStart = -1;

    public HtmlTagHandler(Context context, ColorStateList textColors) {
        this.textColors = textColors;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"span".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // The current output length is where the span's text will begin.
            spanStart = output.length();
        } else if (spanStart >= 0 && spanStart < output.length() && textColors != null) {
            // Exclusive on both sides so text appended after the closing tag does not pick up the
            // color.
            output.setSpan(new ForegroundColorSpan(textColors.getDefaultColor()), spanStart, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStart = -1;
        }
    }
}
