/*
 * Event with public fields for a recorded answer, the right answer and a name.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class EventActionShowQuestionCardView {
    /**
     * 录音答案
     */
    public  String userAnswer;
    /**
     * 答案
     */
    public  String rightAnswer;
    public  String realName;

}
