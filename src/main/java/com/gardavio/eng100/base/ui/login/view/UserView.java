package com.gardavio.eng100.base.ui.login.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

/**
 *    desc   : 用户基类
 */
public interface UserView extends LoadingView {
   /**
    * @param password 密码
    */
   void setPasswordError(UserState password);

   /**
    * @param mobile 手机号码是否合法
    */
   void setMobileError(UserState mobile);

}
