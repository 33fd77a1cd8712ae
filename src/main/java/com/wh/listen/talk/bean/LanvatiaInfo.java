/*
 * Plain data holder for one evaluation result. Each getter and setter stores or returns its field
 * unchanged, with no checks, and the scores sit in the nested ResultBean reached through
 * getResult.
 */
package com.wh.listen.talk.bean;

/**
 * One speech-engine evaluation result: the request's token, the engine's error id and text, and
 * the scores in result.
 */
public class LanvatiaInfo {
    private String tokenId;
    /**
     * This is an int, so an id that was never set reads as 0 and cannot be told apart from an id
     * of 0 that was set.
     */
    private int errId;
    private String error;
    /**
     * Stays null until setResult is called, so callers must check it before reading any score.
     */
    private ResultBean result;

    public String getTokenId() { return tokenId; }
    public void setTokenId(String tokenId) { this.tokenId = tokenId; }
    public int getErrId() { return errId; }
    public void setErrId(int errId) { this.errId = errId; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public ResultBean getResult() { return result; }
    public void setResult(ResultBean result) { this.result = result; }

    /**
     * Static nested class, so a ResultBean can be built and set without an outer LanvatiaInfo
     * instance.
     */
    public static class ResultBean {
        /**
         * The six scores are doubles and default to 0.0 when never set, so a missing score looks
         * the same as a score of zero.
         */
        private double overall;
        private double pron;
        private double fluency;
        private double integrity;
        private double rhythm;
        private double precision;
        private int rank;
        /**
         * These four timing values are ints with no unit stated in this class, and any that are
         * unset read as 0.
         */
        private int wavetime;
        private int delaytime;
        private int systime;
        private int pretime;
        /**
         * Kept as one raw string that nothing in this class parses.
         */
        private String details;

        public double getOverall() { return overall; }
        public void setOverall(double overall) { this.overall = overall; }
        public double getPron() { return pron; }
        public void setPron(double pron) { this.pron = pron; }
        public double getFluency() { return fluency; }
        public void setFluency(double fluency) { this.fluency = fluency; }
        public double getIntegrity() { return integrity; }
        public void setIntegrity(double integrity) { this.integrity = integrity; }
        public double getRhythm() { return rhythm; }
        public void setRhythm(double rhythm) { this.rhythm = rhythm; }
        public double getPrecision() { return precision; }
        public void setPrecision(double precision) { this.precision = precision; }
        public int getRank() { return rank; }
        public void setRank(int rank) { this.rank = rank; }
        public int getWavetime() { return wavetime; }
        public void setWavetime(int wavetime) { this.wavetime = wavetime; }
        public int getDelaytime() { return delaytime; }
        public void setDelaytime(int delaytime) { this.delaytime = delaytime; }
        public int getSystime() { return systime; }
        public void setSystime(int systime) { this.systime = systime; }
        public int getPretime() { return pretime; }
        public void setPretime(int pretime) { this.pretime = pretime; }
        public String getDetails() { return details; }
        public void setDetails(String details) { this.details = details; }
    }
}
