/*
 * Immutable result of an operation: errId 0 means success, and ok() leaves error and cause null.
 * Instances are made only through the package-private ok and err factories.
 */
package com.lanvatia.aiengine;

import androidx.annotation.NonNull;

/**
 * 错误返回结构体
 */
public class RetValue {
    /**
     * 错误码
     * <p>
     * 0 表示正常，其他表示异常
     */
    public final int errId;
    /**
     * 错误信息描述
     */
    public final String error;

    /**
     * 异常对象（有些情况下会没有）
     */
    public final Throwable cause;

    private RetValue(int errId, String error) {
        this.errId = errId;
        this.error = error;
        this.cause = null;
    }

    /**
     * cause may be null even through this constructor; the two-argument form always leaves it
     * null.
     */
    private RetValue(int errId, String error, Throwable cause) {
        this.errId = errId;
        this.error = error;
        this.cause = cause;
    }

    static RetValue ok() {
        return new RetValue(0, null);
    }

    static RetValue err(int errId, String error) {
        return new RetValue(errId, error);
    }

    static RetValue err(int errId, String error, Throwable cause) {
        return new RetValue(errId, error, cause);
    }

    @NonNull
    @Override
    public String toString() {
        return "RetValue{" +
                "errId=" + errId +
                ", error='" + error + '\'' +
                ", cause=" + cause +
                '}';
    }
}
