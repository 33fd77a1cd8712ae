/*
 * Data for a part's engine rules: an answer code, a part, a question code and a result JSON, plus
 * a list of Rule entries. Each Rule describes reference text, keywords, core type, token, audio
 * path and review status. Everything is plain getters and setters, except that getKeywords never
 * returns null.
 */
package com.wh.listen.talk.bean;

import android.text.TextUtils;

import java.util.List;

public class PartEngineRule {

    private String answerCode;
    private String part;
    private String qcode;
    private List<Rule> ruleList;
    private String resultJson;

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getQcode() {
        return qcode;
    }

    public void setQcode(String qcode) {
        this.qcode = qcode;
    }

    public List<Rule> getRuleList() {
        return ruleList;
    }

    public void setRuleList(List<Rule> ruleList) {
        this.ruleList = ruleList;
    }

    /**
     * One rule entry; its part field is separate from the outer part, and nothing here keeps the
     * two in step.
     */
    public static class Rule {
        private String part;
        private String refText;
        private String keywords;
        private int code;
        private String tokenID;
        private String coreType;
        /**
         * Starts at 0. Code has no initializer, so it is also 0 by the language default, while the
         * String fields start null.
         */
        private int reviewStatus=0;
        private String audioPath;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getTokenID() {
            return tokenID;
        }

        public void setTokenID(String tokenID) {
            this.tokenID = tokenID;
        }

        public String getRefText() {
            return refText;
        }

        public void setRefText(String refText) {
            this.refText = refText;
        }

        public String getCoreType() {
            return coreType;
        }

        public void setCoreType(String coreType) {
            this.coreType = coreType;
        }

        public int getReviewStatus() {
            return reviewStatus;
        }

        public void setReviewStatus(int reviewStatus) {
            this.reviewStatus = reviewStatus;
        }

        public String getAudioPath() {
            return audioPath;
        }

        public void setAudioPath(String audioPath) {
            this.audioPath = audioPath;
        }

        public String getPart() {
            return part;
        }

        public void setPart(String part) {
            this.part = part;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so both come back as "". For example, a Rule
         * built without setKeywords returns "", which lets callers split or concatenate without a
         * null check, whereas the other getters return null when unset.
         */
        public String getKeywords() {
            return TextUtils.isEmpty(keywords)?"":keywords;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }
    }
}
