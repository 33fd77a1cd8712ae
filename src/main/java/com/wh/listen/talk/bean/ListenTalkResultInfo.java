/*
 * Plain holder for a scored talk result: an overall score against a full score with a level, paths
 * to recorded audio and video, the source text, and sub-scores for pronunciation, integrity,
 * accuracy, rhythm and fluency, plus a list of per-question entries. Every value, scores included,
 * is kept as a String, so callers parse numbers themselves and must cope with null or non-numeric
 * text. Nothing is validated or computed here; getters return exactly what setters stored.
 */
package com.wh.listen.talk.bean;

import java.util.List;

public class ListenTalkResultInfo {
    /**
     * score and fullScore are separate strings, so a ratio such as 42 out of 50, which is 0.84,
     * has to be worked out by the caller after parsing both.
     */
    private String score;
    /**
     * The accessors for sLevel are named getsLevel and setsLevel, with the lowercase s kept after
     * get and set.
     */
    private String sLevel;
    private String fullScore;

    private String audioPath;
    private String videoPath;

    /**
     * The spelling orginalText appears in the field and in both accessors; rename all three
     * together, or none.
     */
    private String orginalText;

    private String pron;
    /**
     * waveTimes also appears on each Question, so a result carries one value for the whole result
     * and one for each question.
     */
    private String waveTimes;
    private String integrity;
    private String accuracy;//准确度
    private String rhythm;//节奏
    private String fluency;//流利度

    /**
     * Has no initializer, so getQuestionList returns null until setQuestionList is called.
     */
    private List<Question> questionList;

    public String getPron() {
        return pron;
    }

    public void setPron(String pron) {
        this.pron = pron;
    }

    public String getWaveTimes() {
        return waveTimes;
    }

    public void setWaveTimes(String waveTimes) {
        this.waveTimes = waveTimes;
    }

    public String getIntegrity() {
        return integrity;
    }

    public void setIntegrity(String integrity) {
        this.integrity = integrity;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getRhythm() {
        return rhythm;
    }

    public void setRhythm(String rhythm) {
        this.rhythm = rhythm;
    }

    public String getFluency() {
        return fluency;
    }

    public void setFluency(String fluency) {
        this.fluency = fluency;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getFullScore() {
        return fullScore;
    }

    public void setFullScore(String fullScore) {
        this.fullScore = fullScore;
    }

    public String getsLevel() {
        return sLevel;
    }

    public void setsLevel(String sLevel) {
        this.sLevel = sLevel;
    }

    public String getOrginalText() {
        return orginalText;
    }

    public void setOrginalText(String orginalText) {
        this.orginalText = orginalText;
    }


    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    /**
     * Per-question entry that pairs question and answer text in English and Chinese with their
     * audio paths and a recordAudio value, plus that question's own score, full score, level, wave
     * times and Details, all as strings.
     */
    public static class Question{

        /**
         * Details is capitalized while its sibling fields are not; its accessors still use the
         * usual getDetails and setDetails form.
         */
        private String Details;
        private String score;
        private String fullScore;
        private String sLevel;
        private String waveTimes;

        private String questionENGText;
        private String questionCHText;
        private String questionAudio;

        private String answerENGText;
        private String answerCHText;
        private String answerAudio;

        private String recordAudio;

        public String getDetails() {
            return  Details;
        }

        /**
         * Assigns without this., relying on the parameter name differing from the field Details
         * only in letter case.
         */
        public void setDetails(String details) {
            Details = details;
        }

        public String getWaveTimes() {
            return waveTimes;
        }

        public void setWaveTimes(String waveTimes) {
            this.waveTimes = waveTimes;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getFullScore() {
            return fullScore;
        }

        public void setFullScore(String fullScore) {
            this.fullScore = fullScore;
        }

        public String getsLevel() {
            return sLevel;
        }

        public void setsLevel(String sLevel) {
            this.sLevel = sLevel;
        }


        public String getQuestionENGText() {
            return questionENGText;
        }

        public void setQuestionENGText(String questionENGText) {
            this.questionENGText = questionENGText;
        }

        public String getQuestionCHText() {
            return questionCHText;
        }

        public void setQuestionCHText(String questionCHText) {
            this.questionCHText = questionCHText;
        }

        public String getQuestionAudio() {
            return questionAudio;
        }

        public void setQuestionAudio(String questionAudio) {
            this.questionAudio = questionAudio;
        }

        public String getAnswerENGText() {
            return answerENGText;
        }

        public void setAnswerENGText(String answerENGText) {
            this.answerENGText = answerENGText;
        }

        public String getAnswerCHText() {
            return answerCHText;
        }

        public void setAnswerCHText(String answerCHText) {
            this.answerCHText = answerCHText;
        }

        public String getAnswerAudio() {
            return answerAudio;
        }

        public void setAnswerAudio(String answerAudio) {
            this.answerAudio = answerAudio;
        }

        public String getRecordAudio() {
            return recordAudio;
        }

        public void setRecordAudio(String recordAudio) {
            this.recordAudio = recordAudio;
        }
    }
}
