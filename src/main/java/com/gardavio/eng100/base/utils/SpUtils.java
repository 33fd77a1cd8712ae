/*
 * Reads and writes SharedPreferences files named by the caller, all in private mode through the
 * application context. Writes use apply, which updates the in-memory values at once and saves to
 * disk asynchronously, so a read right after a put sees the new value.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardavio.eng100.base.constant.PrefKeys;

/**
 * SharedPreferences 读写，第一个参数为文件名
 */
public class SpUtils {

    private static SharedPreferences getShared(String name) {
        return AndroidUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return 保存的文本，没有时为""
     */
    public static String getString(String name, String key) {
        // A missing key gives an empty string, not null. A key stored with another type throws
        // ClassCastException.
        return getShared(name).getString(key, "");
    }

    public static String get(String name, String key) {
        return getString(name, key);
    }

    public static int getInt(String name, String key, int defValue) {
        return getShared(name).getInt(key, defValue);
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return getShared(name).getBoolean(key, defValue);
    }

    /**
     * 保存到缓存文件 PrefKeys.cacheName
     */
    public static void putString(String key, String value) {
        // The two-argument form writes to PrefKeys.cacheName, so read the value back under that
        // name.
        putString(PrefKeys.cacheName, key, value);
    }

    public static void putString(String name, String key, String value) {
        getShared(name).edit().putString(key, value).apply();
    }

    public static void saveString(String name, String key, String value) {
        putString(name, key, value);
    }

    public static void putInt(String name, String key, int value) {
        getShared(name).edit().putInt(key, value).apply();
    }

    public static void putBoolean(String name, String key, boolean value) {
        getShared(name).edit().putBoolean(key, value).apply();
    }

    /**
     * Integer、Long、Boolean 按原类型保存，其他值保存为文本
     */
    public static void put(String name, String key, Object value) {
        // Each call opens its own editor and applies it once, so the type chosen here fixes which
        // getter can read the key later.
        SharedPreferences.Editor editor = getShared(name).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Float, String and any other type are saved as their String.valueOf text, and null
            // becomes the text null.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(String name, String key) {
        getShared(name).edit().remove(key).apply();
    }
}
