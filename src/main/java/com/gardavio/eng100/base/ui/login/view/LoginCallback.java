/*
 * Callbacks a login screen receives for the outcome of a login attempt, beyond the input-state
 * errors inherited from StateView.
 */
package com.gardavio.eng100.base.ui.login.view;

public interface LoginCallback extends StateView {
    /**
     * 登录成功
     */
    void onLoginSuccess(String message);

    /**
     * 登录失败
     */
    void onLoginError(String errMsg);

    /**
     * 该用户未申请导入权益，需要申请权益
     */
    void onApplyRequired(String message);

    /**
     * 领取课程导入券
     *
     * @param couponImg 弹窗图片
     */
    void onCouponReceived(String couponImg);

    /**
     * 当前账号为教师账号
     */
    void loadUserInfo();
}
