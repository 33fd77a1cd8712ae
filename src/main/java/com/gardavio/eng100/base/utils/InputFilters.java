package com.gardavio.eng100.base.utils;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * 输入框过滤器
 *
 */
public class InputFilters {

    /**
     * 输入框过滤器
     * @param editText {@link android.widget.EditText}
     */
    public static void applyFilters(EditText editText) {
        // Android runs filters in array order, so the category filter only sees what the XML
        // filter kept.
        editText.setFilters(new InputFilter[]{createInvalidXmlCharFilter(), createNonPrintableFilter()});
    }

    /**
     * 特殊字符过滤器
     * <p>
     * Filter to strip chars that are invalid for xml text nodes
     *
     * @return {@link InputFilter}
     */
    public static InputFilter createInvalidXmlCharFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // This filter never returns null, so the typed range is always replaced by the
                // rebuilt text, even when nothing was dropped.
                final StringBuffer sb = new StringBuffer();
                for (int i = start; i < end; i++) {
                    final char c = source.charAt(i);
                    if (!isInvalidXmlChar(c))
                        sb.append(c);
                    else
                        // only this char is dropped
                        continue;
                }
                // Spans are copied with their source offsets. When dropped chars make the text
                // shorter, the copy can throw, and the filtered text is still returned.
                if (source instanceof Spanned) {
                    final SpannableString sp = new SpannableString(sb);
                    try {
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return sp;
                } else {
                    return sb;
                }
            }
        };
    }

    /**
     * Check whether char is invalid input for xml text nodes
     *
     * @param c character to check
     * @return true if invalid otherwise false
     */
    public static boolean isInvalidXmlChar(char c) {
        // Accepted ranges for XML text. Anything else, such as 0x01 or 0xFFFE, counts as invalid.
        if (c == 0x00 || c == 0x09 || c == 0x0A || c == 0x0D
                || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF))
            return false;
        return true;
    }

    /**
     * 字符类别过滤器
     * <p>
     * Filter to strip chars whose Unicode category value is above 10 (e.g. 200b, spaces, punctuation, symbols)
     *
     * @return {@link InputFilter}
     */
    public static InputFilter createNonPrintableFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuffer sb = new StringBuffer();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // 'a' (type 2) and '7' (type 9) are kept. A space (type 12) and punctuation
                    // are dropped, so "a b" becomes "ab".
                    if (!isNonPrintableChar(c)) {
                        sb.append(c);
                    } else {
                        // only this char is dropped
                        continue;
                    }
                }
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(sb);
                    try {
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return sp;
                } else {
                    return sb;
                }
            }
        };
    }

    /**
     * Check whether the char's Unicode category value is above 10
     *
     * @param c character to check
     * @return true if its category is above 10 otherwise false
     */
    public static boolean isNonPrintableChar(char c) {
        // Types 0 to 10 are unassigned, letters, marks, digits and letter numbers. Everything else
        // counts as non-printable here.
        return Character.getType(c) > 10;
    }

    /**
     * Whether the text has a char that the special-char or the category filter would strip.
     */
    public static boolean containsSpecialChar(String source) {
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (isInvalidXmlChar(c) || isNonPrintableChar(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否包含Emoji表情包
     * @param source 要检查的文本
     * @return true if an emoji is found otherwise false
     */
    public static boolean containsEmoji(String source) {
        // A null source throws NullPointerException.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (0xd800 <= codePoint && codePoint <= 0xdbff) {
                if (i + 1 < len) {
                    // combine the surrogate pair into a supplementary code point
                    int supplementary = (codePoint - 0xd800) * 0x400 + (source.charAt(i + 1) - 0xdc00) + 0x10000;
                    if (0x1d000 <= supplementary && supplementary <= 0x1f77f) {
                        return true;
                    }
                }
            } else if ((0x2100 <= codePoint && codePoint <= 0x27ff && codePoint != 0x263b)
                    || (0x2b05 <= codePoint && codePoint <= 0x2b07)
                    || (0x2934 <= codePoint && codePoint <= 0x2935)
                    || (0x3297 <= codePoint && codePoint <= 0x3299)
                    || codePoint == 0xa9 || codePoint == 0xae || codePoint == 0x303d
                    || codePoint == 0x3030 || codePoint == 0x2b55 || codePoint == 0x2b1c
                    || codePoint == 0x2b1b || codePoint == 0x2b50 || codePoint == 0x231a
                    || (source.length() > 1 && i < source.length() - 1 && source.charAt(i + 1) == 0x20e3)) {
                return true;
            }
        }
        return false;
    }
}
