package com.gardavio.eng100.base.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap: scales it down by the given factor, box-blurs it with the given radius and
 * returns the small blurred copy (callers stretch it as a background).
 */
public class Blur {

    public static Bitmap blur(Bitmap source, float scale, int radius) {
        int w = Math.max(1, Math.round(source.getWidth() / scale));
        int h = Math.max(1, Math.round(source.getHeight() / scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -radius; dx <= radius; dx++) {
                        int p = pixels[yy * w + Math.min(w - 1, Math.max(0, x + dx))];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
