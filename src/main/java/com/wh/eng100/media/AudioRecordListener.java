/*
 * Callback through which a recorder reports a volume reading as an int.
 */
package com.wh.eng100.media;

public interface AudioRecordListener {

    void onGetVolume(int value);
}
