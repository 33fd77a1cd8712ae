/*
 * Names the three actions an EventBusBean can carry.
 */
package com.gardavio.eng100.listentest.bean;

public enum EventBusAction {
    SUBMIT_TEST_ANSWER_RESULT,
    SKIP_QUESTION_PAGE,
    REFRESH_QUESTION_TABLE
}
