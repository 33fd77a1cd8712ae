/*
 * Wraps DataBean, the row type a JSON parser fills by field name with a student's name, head
 * picture, integer mark, right answer and user answer. The outer class itself declares no fields.
 */
package com.gardavio.eng100.listening.bean;

/**
 * /Answer/GetStuStatData/ Data is an array of DataBean: one student's answers to a paper.
 */
public class StudentAnalyseInfo {

    public static class DataBean {
        private String RealName;
        private String HeadPic;
        private int Mark;
        private String RightAnswer;
        private String UserAnswer;

        public String getRealName() {
            return RealName;
        }

        public String getHeadPic() {
            return HeadPic;
        }

        public int getMark() {
            return Mark;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }
    }
}
