// Stand-in for Umeng Push (com.umeng.message, native-only here): answer to PushAgent.enable/disable.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String errCode, String errDesc);
}
