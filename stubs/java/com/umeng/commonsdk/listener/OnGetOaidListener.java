// Stand-in for com.umeng.commonsdk.listener.OnGetOaidListener (Umeng common SDK, native-only here): the OAID callback.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String id);
}
