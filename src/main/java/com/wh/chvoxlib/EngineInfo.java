/*
 * Holds one engine reply as plain fields written through setters: a token id, an error id with its
 * text, and a nested ResultBean of scores and timing values. Values are stored exactly as given,
 * with no range or consistency checks.
 */
package com.wh.chvoxlib;

/**
 * One engine reply: request id, error id and text, and the scores.
 */
public class EngineInfo {
    private String tokenId;
    /**
     * Stays 0 until setErrId is called.
     */
    private int errId;
    private String error;
    /**
     * Null until setResult is called.
     */
    private ResultBean result;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Scores are doubles and timing values ints; every field keeps the default 0 or null until its
     * setter runs.
     */
    public static class ResultBean {
        private double fluency;
        private double pron;
        private double rhythm;
        private int rank;
        private int wavetime;
        private int delaytime;
        private int systime;
        /**
         * Stored as a double independently of the other scores; nothing here combines or checks
         * them.
         */
        private double overall;
        private int pretime;
        private double precision;
        private double integrity;
        /**
         * Kept as plain text; nothing here parses it.
         */
        private String details;

        public void setFluency(double fluency) {
            this.fluency = fluency;
        }

        public void setPron(double pron) {
            this.pron = pron;
        }

        public void setRhythm(double rhythm) {
            this.rhythm = rhythm;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setWavetime(int wavetime) {
            this.wavetime = wavetime;
        }

        public void setDelaytime(int delaytime) {
            this.delaytime = delaytime;
        }

        public void setSystime(int systime) {
            this.systime = systime;
        }

        public void setOverall(double overall) {
            this.overall = overall;
        }

        public void setPretime(int pretime) {
            this.pretime = pretime;
        }

        public void setPrecision(double precision) {
            this.precision = precision;
        }

        public void setIntegrity(double integrity) {
            this.integrity = integrity;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }
}
