package com.wh.chvoxlib;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the scoring engine.
 */
public final class AIEngineHelper {

    private static final String TAG = "AIEngineHelper";

    private AIEngineHelper() {
    }

    /**
     * Copies the asset to the app's files directory, once: an existing copy is kept unless overwrite
     * is true. Returns the copy's absolute path, or null when the asset cannot be read.
     */
    public static String extractResourceOnce(Context context, String assetName, boolean overwrite) {
        File target = new File(context.getFilesDir(), assetName);
        if (target.exists() && !overwrite) {
            return target.getAbsolutePath();
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "cannot extract asset " + assetName, e);
            target.delete();
            return null;
        }
    }
}
