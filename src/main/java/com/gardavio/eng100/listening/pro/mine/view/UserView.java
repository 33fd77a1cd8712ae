package com.gardavio.eng100.listening.pro.mine.view;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.ui.event.ProgressView;

/**
 * 用户信息
 */
public interface UserView extends ProgressView {
    /**
     * 加载用户信息
     */
    public void showUser(UserInfo userInfo);

    /**
     * 提交失败
     */
    public void showSubmitError(String msg);
}
