package com.gardavio.eng100.base.ui.login.view;

/**
 *    desc   : 注册页面
 */
public interface RegisterView extends UserView{

   /**
    * @param verificationCode 验证码
    */
   void verificationCodeFailure(String verificationCode);

   /**
    * @param classCodeState 班级
    *
    */
   void checkClassCode(UserState classCodeState);

   /**
    * @param verificationCodeState 验证码
    */
   void checkVerificationCode(UserState verificationCodeState);

   /**
    *
    * @param successMessage 提示消息
    */
   void registerSuccess(String successMessage);

   /**
    *
    * @param failureMessage 提示消息
    */
   void registerFailure(String failureMessage);

   void showCouponDialog(String message);
}
