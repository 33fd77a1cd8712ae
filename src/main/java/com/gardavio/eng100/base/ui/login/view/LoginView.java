package com.gardavio.eng100.base.ui.login.view;

/**
 * Per-field feedback. The State methods take a UserState whose hint is shown, and the Error
 * methods take ready-made text.
 */
public interface LoginView extends StateView {

    /**
     * 界面 展示账号状态
     */
    void showMobileState(UserState type);

    /**
     * 界面 展示账号状态错误
     */
    void showMobileError(String hint);


    /**
     * 界面 展示密码状态
     */
    void showPasswordState(UserState type);

    /**
     * 界面 展示密码状态错误
     */
    void showPasswordError(String promptMessage);

    /**
     * 界面 返回提示是否需要申请权益
     */
    void showApplyPrompt(String message);

    /**
     * 界面 展示是否领取券提示
     */
    void showCouponPrompt(String couponDialogImgUrl);

}
