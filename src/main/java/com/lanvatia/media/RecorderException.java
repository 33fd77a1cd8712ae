package com.lanvatia.media;

/**
 * Failure to start or run the recorder.
 */
public class RecorderException extends Exception {
    public RecorderException(String message) {
        super(message);
    }
}
