/*
 * Message kinds for the event bus; the constants hold no fields, so any data has to travel in a
 * separate event object.
 */
package com.gardavio.eng100.base.bean.eventbus;

public enum EventBusType {
    /** 重新登录 */
    LGOIN,

    /** 刷新UserInfo的数据 */
    MAIN_USER,

    /** 移除题卡 */
    REMOVE_QUESTION_CARD,

    /** 同步记录 */
    SYNC_RECORD,

    NEXT_SAMPLE,

    CLOSE_AUDIO_TEXT,

    /**
     * The flag value is built into the constant, so TRUE and FALSE are separate messages rather
     * than one message with a boolean.
     */
    UPDATE_IS_OPEN_WINDOW_DIALOG_TRUE,
    UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE,

    UPDATE_IS_SAVE_RECORD_FALSE,

    OPEN_LOOK_RECORD_QCARD_STATE,

    /** 刷新下载列表 */
    DOWNLOAD_REFRESH,

    DOWNLOAD_HOME,
    
    /** 刷新题卡 */
    REFRESH_QUESTION_CARD,
    /** 收到新的优惠卷 */
    SHOW_NEW_COUPON,
    /** 更新激活码状态 */
    UPDATE_ACTIVATE_CODE,
    /** 更新课程ClassCode */
    UPDATE_CLASS_CODE,

}
