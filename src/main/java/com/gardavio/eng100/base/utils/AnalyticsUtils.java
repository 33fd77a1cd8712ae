/*
 * Sends analytics events through MobclickAgent so callers only supply an event ID and, optionally,
 * attributes. Each tracking method gets the application context from AndroidUtils.getAppContext()
 * and catches every Exception, printing its stack trace, so a failed report never reaches the
 * caller. The ID_SLOT constants are public string identifiers kept here for other code to
 * reference.
 */
package com.gardavio.eng100.base.utils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计工具插槽封装.
 */
public final class AnalyticsUtils {

    //友盟
    public static final String ID_SLOT_01 = "YOUR_SLOT_ID_01"; //魔力测
    public static final String ID_SLOT_02 = "YOUR_SLOT_ID_02"; //冲刺测
    public static final String ID_SLOT_03 = "YOUR_SLOT_ID_03"; //搏击测
    public static final String ID_SLOT_04 = "YOUR_SLOT_ID_04"; //每日五分钟
    public static final String ID_SLOT_05 = "YOUR_SLOT_ID_05"; //考级
    public static final String ID_SLOT_06 = "YOUR_SLOT_ID_06";
    public static final String ID_SLOT_07 = "YOUR_SLOT_ID_07";
    public static final String ID_SLOT_08 = "YOUR_SLOT_ID_08";
    //nce学堂
    public static final String ID_SLOT_09 = "YOUR_SLOT_ID_09";
    //nce大学生
    public static final String ID_SLOT_10 = "YOUR_SLOT_ID_10";
    //nce
    public static final String ID_SLOT_11 = "YOUR_SLOT_ID_11";
    //牛津标准
    public static final String ID_SLOT_12 = "YOUR_SLOT_ID_12";
    // nce名师
    public static final String ID_SLOT_13 = "YOUR_SLOT_ID_13";

    public static final String ID_SLOT_14 = "YOUR_SLOT_ID_14";

    /**
     * Private constructor, so the class is only used through its static members.
     */
    private AnalyticsUtils() {
    }

    /**
     * 统计事件+属性映射对
     *
     * @param eventId 事件ID
     * @param pairs   属性和映射值对
     */
    public static void trackEventWithPairs(String eventId, String... pairs) {
        try {
            Map<String, String> params = new HashMap<>();
            // Attributes are read as alternating key and value: starting at index 1 and stepping
            // by 2 pairs pairs[i - 1] with pairs[i]. For example ("a", "1", "b") gives {a=1}, and
            // the unmatched trailing "b" is dropped. A repeated key keeps its last value, and an
            // empty array sends an empty map.
            for (int i = 1; i < pairs.length; i += 2) {
                params.put(pairs[i - 1], pairs[i]);
            }
            // A null pairs array fails at pairs.length; like any failure of the call, that lands
            // in the catch below.
            MobclickAgent.onEvent(AndroidUtils.getAppContext(), eventId, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计事件
     *
     * @param eventId 事件ID
     */
    public static void trackEvent(String eventId) {
        try {
            MobclickAgent.onEvent(AndroidUtils.getAppContext(), eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计事件
     *
     * @param eventId 事件ID
     * @param param   事件属性
     */
    public static void trackEventObject(String eventId, Map<String ,Object> param) {
        try {
            // The map is handed over as given, so its values may be of any type
            // MobclickAgent.onEventObject accepts.
            MobclickAgent.onEventObject(AndroidUtils.getAppContext(), eventId, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
