// Stand-in for Umeng Push (com.umeng.message, native-only here): a service that receives raw push intents
// (the message JSON in the "body" extra) and hands each one to onMessage.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {
    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) onMessage(this, intent);
    }

    protected void onMessage(Context context, Intent intent) {
    }
}
