package com.wh.tlbfb.qv.data.event

/**
 * Events posted between the question pages and their controller.
 */
enum class EventBusFlag {
    Notification_submitssion_result,
    Notification_submit_success_result,
    Notification_submit_success_listview,
    Notification_flush_question_card,
    Notification_hide_keyboard,
    Notification_jump_pager,
    Notification_jump_common_question,
    Answer_data_changed,
    UPDATE_ANSWERED_QUESTION_RECORD
}
