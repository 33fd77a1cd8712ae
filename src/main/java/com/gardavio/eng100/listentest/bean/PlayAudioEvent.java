/*
 * Carries one audio playback update: a status code, the topic it belongs to, and the current
 * position and total duration as longs. The constructor takes only the status, so the topic stays
 * null and both positions stay 0 until their setters run.
 */
package com.gardavio.eng100.listentest.bean;

public class PlayAudioEvent {

    private String topicCode;
    private int status;
    private long current;
    private long duration;

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public PlayAudioEvent(int status) {
        this.status = status;
    }

    public String getTopicCode() {
        return topicCode;
    }

    public void setTopicCode(String topicCode) {
        this.topicCode = topicCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
