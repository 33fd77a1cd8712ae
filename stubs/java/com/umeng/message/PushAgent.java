// Stand-in for Umeng Push (com.umeng.message, native-only here): no push server is reached.
// register() answers with a device token made on this machine (random, kept in SharedPreferences),
// enable/disable and the alias calls answer success and keep their state in the same preferences, and
// pushed messages reach the app through getMessageHandler()/getNotificationClickHandler().handleMessage.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "umeng_push_standin";
    private static final String KEY_TOKEN = "device_token";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_ALIASES = "aliases";
    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private IUmengCallback callback;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        final String deviceToken = token;
        if (callback != null) main.post(() -> callback.onSuccess(deviceToken));
    }

    /** The device token from register(), or "" before registration. */
    public String getRegistrationId() {
        return prefs.getString(KEY_TOKEN, "");
    }

    /**
     * Empty here, so no launch is counted; Umeng's PushAgent reports app starts for its push
     * statistics through this call.
     */
    public void onAppStart() {
    }

    public void enable(IUmengCallback callback) {
        prefs.edit().putBoolean(KEY_ENABLED, true).apply();
        answer(callback);
    }

    public void disable(IUmengCallback callback) {
        prefs.edit().putBoolean(KEY_ENABLED, false).apply();
        answer(callback);
    }

    private void answer(IUmengCallback cb) {
        final IUmengCallback target = cb != null ? cb : callback;
        if (target != null) main.post(target::onSuccess);
    }

    /** Callback for enable/disable calls made without one. */
    public void setCallback(IUmengCallback callback) {
        this.callback = callback;
    }

    /** Adds alias under type (a user may have several). */
    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        Set<String> aliases = aliases();
        aliases.add(type + "\n" + alias);
        saveAliases(aliases, callback);
    }

    /** Makes alias the only alias under type. */
    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        Set<String> aliases = aliases();
        aliases.removeIf(a -> a.startsWith(type + "\n"));
        aliases.add(type + "\n" + alias);
        saveAliases(aliases, callback);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        Set<String> aliases = aliases();
        aliases.remove(type + "\n" + alias);
        saveAliases(aliases, callback);
    }

    private Set<String> aliases() {
        return new HashSet<>(prefs.getStringSet(KEY_ALIASES, new HashSet<>()));
    }

    private void saveAliases(Set<String> aliases, final UTrack.ICallBack callback) {
        prefs.edit().putStringSet(KEY_ALIASES, aliases).apply();
        if (callback != null) main.post(() -> callback.onMessage(true, "ok"));
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    // Display options of the push notifications; kept for the calls, nothing is pushed here.
    public void setPullUpEnable(boolean enable) {
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNotificationOnForeground(boolean show) {
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNotificationPlayVibrate(int mode) {
    }

    public void setNotificationPlayLights(int mode) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }
}
