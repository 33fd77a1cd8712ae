// Stand-in for Umeng Push (com.umeng.message, native-only here): in-app messages; no in-app message is ever shown here.
package com.umeng.message.inapp;

import android.content.Context;

public class InAppMessageManager {
    private static InAppMessageManager instance;
    private boolean debugMode;

    private InAppMessageManager() {
    }

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) instance = new InAppMessageManager();
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
