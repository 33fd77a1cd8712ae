package com.lanvatia.aiengine.inner;

/**
 * Engine failure carrying the engine's error id and text.
 */
public class ErrIdException extends Exception {
    public final int errId;
    public final String error;

    public ErrIdException(int errId, String error) {
        super(errId + ": " + error);
        this.errId = errId;
        this.error = error;
    }

    public static ErrIdException e(int errId, String error) {
        return new ErrIdException(errId, error);
    }
}
