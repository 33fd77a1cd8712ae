/*
 * Callbacks for saving a learning record keyed by openId, schoolStudentIdKey and userKey, and for
 * loading user info.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * 用户操作保存
 */

public interface WordSaveView extends MvpView {
    void saveRecord(String openId, String schoolStudentIdKey,String userKey, boolean success, int learnCount);

    void loadUserInfo();
}
