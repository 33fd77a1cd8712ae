// Stand-in for Umeng Push (com.umeng.message, native-only here): message statistics; a click track is only logged here.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) instance = new UTrack();
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i("UTrack", "message clicked: " + (msg == null ? null : msg.msg_id));
    }

    /** Answer to the alias calls of PushAgent. */
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
