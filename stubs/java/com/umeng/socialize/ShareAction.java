// Stand-in for Umeng Share (com.umeng.socialize, not served here): no share app exists here, so
// share() (with a platform set) and open() (the share board) report onStart and then onCancel to
// the listener, on the main thread.
package com.umeng.socialize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Handler main = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private Object media;
    private String text;

    public ShareAction(Context context) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list != null ? list : new SHARE_MEDIA[0];
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    /** Shares to the platform set with setPlatform; without one there is nothing to share to. */
    public void share() {
        if (platform != null) cancelled(platform);
    }

    /** Shows the share board; the board is closed without a choice, reported for its first entry. */
    public void open() {
        if (displayList.length > 0) cancelled(displayList[0]);
    }

    /** The share board laid out by config; as open(). */
    public void open(com.umeng.socialize.shareboard.ShareBoardConfig config) {
        open();
    }

    private void cancelled(final SHARE_MEDIA target) {
        final UMShareListener l = listener;
        if (l == null) return;
        main.post(() -> {
            l.onStart(target);
            l.onCancel(target);
        });
    }
}
