package com.lanvatia.media;

/**
 * Writes recorded audio to a file while recording: begin, append for each frame, end.
 */
abstract class RecSave {

    abstract void begin();

    abstract void append(byte[] data, int length);

    /**
     * @return the first error met while saving, or null when the file was written
     */
    abstract SaveError end();

    static class SaveError {
        final String msg;

        SaveError(String msg) {
            this.msg = msg;
        }
    }
}
