/*
 * Blurs a bitmap by scaling it down and then replacing each pixel with the average of its square
 * neighbourhood. It returns a new mutable ARGB_8888 bitmap and leaves source unchanged.
 */
package com.gardavio.eng100.base.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊：先缩小，再做盒式模糊
 */
public class Blur {

    /**
     * @param scale  缩小倍数
     * @param radius 模糊半径（像素）
     */
    public static Bitmap blur(Bitmap source, float scale, int radius) {
        // A 400x300 source with scale 4 becomes 100x75. Each size is clamped to at least 1, so
        // tiny sources or large scales still give a valid bitmap.
        int width = Math.max(1, Math.round(source.getWidth() / scale));
        int height = Math.max(1, Math.round(source.getHeight() / scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so border pixels average fewer samples. With
                // radius 2 a corner pixel averages 3x3=9 pixels and an interior one 5x5=25. Cost
                // grows with width*height*(2r+1)^2.
                for (int dy = Math.max(0, y - radius); dy <= Math.min(height - 1, y + radius); dy++) {
                    for (int dx = Math.max(0, x - radius); dx <= Math.min(width - 1, x + radius); dx++) {
                        int p = pixels[dy * width + dx];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        count++;
                    }
                }
                // Reading from pixels and writing to out keeps already-blurred values out of later
                // averages. For a radius of 0 or more, count is at least 1 because the centre
                // pixel is always inside the window.
                out[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        bitmap.setPixels(out, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
