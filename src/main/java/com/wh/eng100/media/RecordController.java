package com.wh.eng100.media;

/**
 * Description: a record controller interface  <br>
 */
public interface RecordController {

    /**
     * set the volume listener
     */
    void setVolumeListener(VolumeListener volumeListener);

    /**
     * set record file output path and start the recording task
     */
    void setOutputPath(String path);

    /**
     * start to record
     */
    void start();

    /**
     * stop record
     *
     * @return recording duration in milliseconds, or -1 if not started
     */
    long stop();

    /**
     * pause recorde
     */
    void pause();
}
