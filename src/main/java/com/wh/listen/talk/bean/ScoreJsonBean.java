/*
 * Wraps one ScoreInfoBean that holds an overall score, level, status and score-times string, plus
 * an OralAnswerInfoBean with per-part results; it has plain getters and setters only.
 */
package com.wh.listen.talk.bean;

import androidx.annotation.NonNull;

public class ScoreJsonBean {
    private ScoreInfoBean ScoreInfo;

    public ScoreInfoBean getScoreInfo() {
        return ScoreInfo;
    }

    public void setScoreInfo(ScoreInfoBean ScoreInfo) {
        this.ScoreInfo = ScoreInfo;
    }

    public static class ScoreInfoBean {

        @NonNull
        private String ScoreTimes;
        private String Score;
        private String SLevel;
        private String ScoreStatus;
        /**
         * Null until set. It holds the part A, B and C results, and each part may itself be null,
         * so readers check at every level.
         */
        private OralAnswerInfoBean OralAnswerInfo;

        public String getScoreTimes() {
            return ScoreTimes;
        }

        public void setScoreTimes(String scoreTimes) {
            this.ScoreTimes = scoreTimes;
        }


        public String getScore() {
            return Score;
        }

        public void setScore(String Score) {
            this.Score = Score;
        }

        public String getSLevel() {
            return SLevel;
        }

        public void setSLevel(String SLevel) {
            this.SLevel = SLevel;
        }

        public String getScoreStatus() {
            return ScoreStatus;
        }

        public void setScoreStatus(String ScoreStatus) {
            this.ScoreStatus = ScoreStatus;
        }

        public OralAnswerInfoBean getOralAnswerInfo() {
            return OralAnswerInfo;
        }

        public void setOralAnswerInfo(OralAnswerInfoBean oralAnswerInfo) {
            OralAnswerInfo = oralAnswerInfo;
        }
    }
}
