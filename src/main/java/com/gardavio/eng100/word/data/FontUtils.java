/*
 * Loads fonts from the app's assets and applies them to TextViews, with fixed asset paths for the
 * phonetic, italic and LinLibertine faces. Every setter and getter goes through getTypeface, which
 * builds a new Typeface from the asset on each call and caches nothing.
 */
package com.gardavio.eng100.word.data;

import android.graphics.Typeface;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.AndroidUtils;

public final class FontUtils {
    public static String ITALIC_FONT_TTF = "fonts/Times-New-Roman-Italic.ttf";
    public static String ENGLISH_FONT_TTF = "fonts/kingsoft phonetic.ttf";

    public static String LINLIBERTINE_TTF = "fonts/LinLibertine_R.ttf";

    public static void setEnglishFont(TextView tv) {
        tv.setTypeface(getTypeface(ENGLISH_FONT_TTF));
    }

    public static void setLinlibertineFont(TextView tv) {
        tv.setTypeface(getTypeface(LINLIBERTINE_TTF));
    }

    public static void setItalicFont(TextView tv) {
        tv.setTypeface(getTypeface(ITALIC_FONT_TTF));
    }

    public static Typeface getEnglishTypeface() {
        return getTypeface(ENGLISH_FONT_TTF);
    }

    public static Typeface getItalicTypeface() {
        return getTypeface(ITALIC_FONT_TTF);
    }

    /**
     * The path is relative to the assets root, as in the constants above.
     */
    public static Typeface getTypeface(String path) {
        return Typeface.createFromAsset(AndroidUtils.getAppContext().getAssets(), path);
    }
}
