package com.gardavio.eng100.base.utils.pay.alipay;

/**
 * Holds the Alipay request that is waiting for its answer. The pay screens clear it once they have
 * read the result broadcast, so the finished request and its activity are released.
 */
public final class SubmitListener {
    private static Object callback;

    private SubmitListener() {
    }

    public static void setCallback(Object request) {
        callback = request;
    }

    public static void clearCallback() {
        callback = null;
    }
}
