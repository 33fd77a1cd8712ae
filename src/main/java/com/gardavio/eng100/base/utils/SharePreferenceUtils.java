/*
 * Older entry points for SharedPreferences. Most forward to SpUtils; the generic getter reads the
 * stored map directly.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;

/**
 * 旧名称，读写交给 SpUtils
 */
public class SharePreferenceUtils {

    public static String getValue(String name, String key) {
        return SpUtils.getString(name, key);
    }

    /**
     * @return 保存的值，没有时为 defValue
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String name, String key, T defValue) {
        // Reads the raw stored value, so the cast is unchecked. Asking for an Integer where a
        // String was stored throws ClassCastException at the caller's assignment.
        Object value = AndroidUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE)
                .getAll().get(key);
        return value == null ? defValue : (T) value;
    }

    public static void putValue(String name, String key, Object value) {
        SpUtils.put(name, key, value);
    }

    public static void removeValue(String name, String key) {
        SpUtils.remove(name, key);
    }
}
