/*
 * View contract for loading user info, ending in either a UserInfo or a failure message.
 */
package com.gardavio.eng100.listening.pro.mine.view;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.ui.event.LoadingView;

public interface UserInfoView extends LoadingView {

    void loadUserInfoSuccess(UserInfo userInfo);

    void loadUserInfoFailure(String msg);
}
