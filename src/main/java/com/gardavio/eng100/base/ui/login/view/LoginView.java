package com.gardavio.eng100.base.ui.login.view;

/**
 * Feedback of the account requests (verification code, register, password). The first group are
 * the callbacks of the profile screen; the second group, which AccountPresenter calls, go to the
 * matching callback of the first group unless a screen overrides them.
 */
public interface LoginView extends StateView {

    /**
     * 界面 展示账号状态
     */
    default void showMobileState(UserState type) {
    }

    /**
     * 界面 展示账号状态错误
     */
    default void showMobileError(String hint) {
    }


    /**
     * 界面 展示密码状态
     */
    default void showPasswordState(UserState type) {
    }

    /**
     * 界面 展示密码状态错误
     */
    default void showPasswordError(String promptMessage) {
    }

    /**
     * 界面 返回提示是否需要申请权益
     */
    default void showApplyPrompt(String message) {
    }

    /**
     * 界面 展示是否领取券提示
     */
    default void showCouponPrompt(String couponDialogImgUrl) {
    }

    @Override
    default void onLoginStateError(UserState type) {
    }

    @Override
    default void onVerifyStateError(UserState type) {
    }

    @Override
    default void onRetry() {
    }

    /**
     * 手机号为空或格式不对
     */
    default void onMobileState(UserState state) {
        onLoginStateError(state);
    }

    /**
     * 验证码、密码未填或无效
     */
    default void onFormState(UserState state) {
        onVerifyStateError(state);
    }

    /**
     * 验证码发送结果
     */
    default void onVerificationState(UserState state) {
        showMobileState(state);
    }

    /**
     * 验证码请求被拒绝
     */
    default void onVerificationError(String message) {
        showMobileError(message);
    }

    default void onSubmitState(UserState state) {
        showPasswordState(state);
    }

    /**
     * 注册或设置密码成功
     */
    default void onSubmitSuccess(String message) {
        showPasswordError(message);
    }

    /**
     * 请求失败或服务器拒绝
     */
    default void onRequestError(String message) {
        showMobileError(message);
    }

    default void onCouponReceived(String couponDialogImgUrl) {
        showCouponPrompt(couponDialogImgUrl);
    }

    /**
     * 请求结束（成功或失败）
     */
    default void onRequestComplete() {
    }
}
