/*
 * Tracks how often verification codes are sent: two counters (a total and a half-hour count) and
 * three timestamps in epoch milliseconds, with 0 meaning "not recorded yet". plusCount and
 * plusTimes are independent, so one send needs both calls, and clearVer returns everything to 0.
 */
package com.gardavio.eng100.base.bean;

/**
 * 验证码检测
 */
public class VerificationCodeDetection {
    //第一次发送验证码时间
    private long firstTime=0;
    /**
     * Start of the half-hour window; it is stamped only while it is 0, and the class never moves
     * it forward by itself, so only setHalfFirstTime or clearVer starts a new window.
     */
    private long halfFirstTime=0;
    //最后一次发送验证码时间
    private long lastTime=0;
    //半个小时内的验证码次数
    private int halfTimeVerCount=0;
    //所有次数
    private int allVerCount=0;


    public long getHalfFirstTime() {
        return halfFirstTime;
    }

    public void setHalfFirstTime(long halfFirstTime) {
        this.halfFirstTime = halfFirstTime;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getHalfTimeVerCount() {
        return halfTimeVerCount;
    }

    public void setHalfTimeVerCount(int halfTimeVerCount) {
        this.halfTimeVerCount = halfTimeVerCount;
    }

    public int getAllVerCount() {
        return allVerCount;
    }

    public void setAllVerCount(int allVerCount) {
        this.allVerCount = allVerCount;
    }

    /**
     * 验证码次数加1
     */
    public void plusCount(){
        // Both counters always go up together, so halfTimeVerCount can only drop below allVerCount
        // after a setter resets it.
        int halfTimeVerCount = getHalfTimeVerCount();
        int allVerCount = getAllVerCount();
        allVerCount++;
        halfTimeVerCount++;
        setAllVerCount(allVerCount);
        setHalfTimeVerCount(halfTimeVerCount);
    }

    /**
     * 验证码次数时间记录
     */
    public void plusTimes(){
        long time,hTime;
        time=getFirstTime();
        hTime=getHalfFirstTime();
        getLastTime();
        long currentTimeMillis = System.currentTimeMillis();
        // A 0 field means unset, so only the first call after construction or clearVer stamps
        // firstTime and halfFirstTime. A later call changes only lastTime: a call at 1000 sets all
        // three to 1000, and a call at 5000 sets only lastTime to 5000.
        if (time==0)
            setFirstTime(currentTimeMillis);
        if (hTime==0)
            setHalfFirstTime(currentTimeMillis);

        setLastTime(currentTimeMillis);
    }

    /**
     * 清除所有记录
     */
    public void clearVer(){
        // After this, the next plusTimes call stamps fresh first and half-window times.
        setHalfFirstTime(0);
        setLastTime(0);
        setFirstTime(0);
        setHalfTimeVerCount(0);
        setAllVerCount(0);
    }

}
