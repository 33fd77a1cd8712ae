/*
 * Tracks sync state for one file: a FileName, a sync marker string and a lastSyncTime string, each
 * null until set.
 */
package com.gardavio.eng100.word.bean;

/**
 * 同步记录
 */
public class SyncRecord {

    private String FileName;
    /**
     * Uses lower-camel names, unlike FileName; the accessors are getSync and getLastSyncTime.
     */
    private String sync;
    private String lastSyncTime;
    public String getFileName() {
        return FileName;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
