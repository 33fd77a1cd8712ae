// Stand-in for android-gif-drawable (pl.droidsonroids.gif, native-only: needs its .so): an
// ImageView whose android:src, when it is a GIF, is shown as an animated GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (src != 0 && !isInEditMode()) loadGif(src);
    }

    private void loadGif(int resId) {
        byte[] head = new byte[4];
        int len;
        try (InputStream in = getResources().openRawResource(resId)) {
            len = in.read(head);
        } catch (Exception e) { // e.g. a color or xml drawable: leave ImageView's own drawable
            return;
        }
        if (!GifDrawable.isGif(head, len)) return;
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (IOException e) {
            Log.w("GifImageView", "cannot decode gif " + resId, e);
        }
    }
}
