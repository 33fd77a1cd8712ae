/*
 * Glide cache key built from a string whose bytes, in the platform default charset, feed the
 * digest.
 */
package com.gardavio.eng100.base.utils.glide;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class StringSignature implements Key {

    private String signature;

    public StringSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // A null or empty signature is replaced once by the current time in milliseconds and kept,
        // so later digests for this instance reuse it.
        if (TextUtils.isEmpty(signature)) {
            signature = System.currentTimeMillis() + "";
        }
        messageDigest.update(signature.getBytes());
    }
}
