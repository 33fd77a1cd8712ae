/*
 * Holds an oral answer's scoring results as a tree of plain getters and setters with no logic of
 * their own. The top object has three parts, A, B and C, and each part only wraps one InfoBean.
 * InfoBean carries the part's overall score fields as strings plus a list of per-question results,
 * and each question can hold a ScoreDetailBean of five sub-scores. Every setter stores the given
 * reference as is, so lists and nested beans are shared with the caller. Any field never set reads
 * back as null, except the sub-scores.
 */
package com.wh.listen.talk.bean;

import androidx.annotation.NonNull;

import java.util.List;

public class OralAnswerInfoBean {

    private PartABean PartA;
    private PartBBean PartB;
    private PartCBean PartC;

    public PartABean getPartA() {
        return PartA;
    }

    public void setPartA(PartABean PartA) {
        this.PartA = PartA;
    }

    public PartBBean getPartB() {
        return PartB;
    }

    public void setPartB(PartBBean PartB) {
        this.PartB = PartB;
    }

    public PartCBean getPartC() {
        return PartC;
    }

    public void setPartC(PartCBean PartC) {
        this.PartC = PartC;
    }

    /**
     * PartABean, PartBBean and PartCBean have the same shape, each holding one InfoBean, so code
     * that reads a part must check both the part and its Info for null when they were never set.
     */
    public static class PartABean {

        private InfoBean Info;

        public InfoBean getInfo() {
            return Info;
        }

        public void setInfo(InfoBean Info) {
            this.Info = Info;
        }

    }

    public static class PartBBean {

        private InfoBean Info;

        public InfoBean getInfo() {
            return Info;
        }

        public void setInfo(InfoBean Info) {
            this.Info = Info;
        }
    }

    public static class PartCBean {

        private InfoBean Info;

        public InfoBean getInfo() {
            return Info;
        }

        public void setInfo(InfoBean Info) {
            this.Info = Info;
        }

    }

    public static class InfoBean {
        @NonNull
        private String ScoreTimes;
        private String Score;
        private String SLevel;
        private String ScoreStatus;
        /**
         * Per-question results for this part; the list is kept by reference and is null when never
         * set.
         */
        private List<QuestionListBean> QuestionList;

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

        public List<QuestionListBean> getQuestionList() {
            return QuestionList;
        }

        public void setQuestionList(List<QuestionListBean> QuestionList) {
            this.QuestionList = QuestionList;
        }


        /**
         * One question's result, with the same score, level and status fields as InfoBean, plus
         * file, status-code, timing and detail strings and a ScoreDetailBean.
         */
        public static class QuestionListBean {

            private String Score;
            private String SLevel;
            private String FileName;
            private String FilePath;
            private String ScoreStatus;
            private String StatusCode;
            @NonNull
            private String ScoreTimes;
            @NonNull
            private String WaveTimes;
            /**
             * Null until set; getScoreDetail does not create one on demand, so callers reading
             * sub-scores must check for null before the ScoreDetailBean defaults can apply.
             */
            private ScoreDetailBean ScoreDetail;
            private String Details;

            public String getDetails() {
                return Details;
            }

            public void setDetails(String details) {
                Details = details;
            }

            public String getScoreTimes() {
                return ScoreTimes;
            }

            public void setScoreTimes(String scoreTimes) {
                ScoreTimes = scoreTimes;
            }

            public String getWaveTimes() {
                return WaveTimes;
            }

            public void setWaveTimes(String waveTimes) {
                WaveTimes = waveTimes;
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

            public String getFileName() {
                return FileName;
            }

            public void setFileName(String FileName) {
                this.FileName = FileName;
            }

            public String getFilePath() {
                return FilePath;
            }

            public void setFilePath(String FilePath) {
                this.FilePath = FilePath;
            }

            public String getScoreStatus() {
                return ScoreStatus;
            }

            public void setScoreStatus(String ScoreStatus) {
                this.ScoreStatus = ScoreStatus;
            }

            public String getStatusCode() {
                return StatusCode;
            }

            public void setStatusCode(String StatusCode) {
                this.StatusCode = StatusCode;
            }

            public ScoreDetailBean getScoreDetail() {
                return ScoreDetail;
            }

            public void setScoreDetail(ScoreDetailBean ScoreDetail) {
                this.ScoreDetail = ScoreDetail;
            }

            /**
             * Five sub-scores kept as strings. Each starts as "0", so a detail object whose
             * setters were never called still reads zero for every field, but passing null to a
             * setter replaces that default with null.
             */
            public static class ScoreDetailBean {
                private String Integrity = "0";
                private String Accuracy = "0";
                private String Rhythm = "0";
                private String Fluency = "0";
                private String Pron = "0";

                public String getPron() {
                    return Pron;
                }

                public void setPron(String pron) {
                    Pron = pron;
                }

                public String getIntegrity() {
                    return Integrity;
                }

                public void setIntegrity(String Integrity) {
                    this.Integrity = Integrity;
                }

                public String getAccuracy() {
                    return Accuracy;
                }

                public void setAccuracy(String Accuracy) {
                    this.Accuracy = Accuracy;
                }

                public String getRhythm() {
                    return Rhythm;
                }

                public void setRhythm(String Rhythm) {
                    this.Rhythm = Rhythm;
                }

                public String getFluency() {
                    return Fluency;
                }

                public void setFluency(String Fluency) {
                    this.Fluency = Fluency;
                }
            }
        }
    }
}
