package com.wh.chvoxlib;

/**
 * Scoring rule of one request: the engine core type and the request members for the reference
 * text and keywords (ready JSON member text, each ending with a comma when followed by another).
 */
public class AIEngineRule {

    public static class Rule {
        private String coreType;
        private String refText = "";
        private String keywords = "";

        public String getCoreType() {
            return coreType;
        }

        public void setCoreType(String coreType) {
            this.coreType = coreType;
        }

        public String getRefText() {
            return refText;
        }

        public void setRefText(String refText) {
            this.refText = refText;
        }

        public String getKeywords() {
            return keywords;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }
    }
}
