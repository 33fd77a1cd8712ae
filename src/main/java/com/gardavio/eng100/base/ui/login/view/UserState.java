/*
 * Enumerates the account input and verification states, each carrying a Chinese hint that
 * getStateValue returns for display, for example in a toast.
 */
package com.gardavio.eng100.base.ui.login.view;

import com.gardavio.eng100.base.ui.event.StateValue;

public enum UserState implements StateValue {

    /**
     * 手机号码不能空
     */
    MOBILE_EMPTY("手机号码不能空"),
    /**
     * 手机号码有误
     */
    MOBILE_IRREGULARITY("手机号码有误"),
    /**
     * 手机号码不合法
     */
    MOBILE_NOT_ELEVEN("手机号码不合法"),
    /**
     * 手机号码不存在
     */
    MOBILE_NOT_EXIST("手机号码不存在"),
    /**
     * 请输入密码
     */
    PASSWORD_EMPTY("请输入密码"),
    /**
     * 密码必须是6-18位字符
     */
    PASSWORD_ERROR("密码必须是6-18位字符"),

    /**
     * The constants from here on have no Javadoc; their meaning rests only on the hint text each
     * one carries.
     */
    VERIFICATION_SEND_FAIL("验证码发送失败"),
    VERIFICATION_SEND_SUCCESS("验证码发送成功"),
    CHECK_SERVER_SUCCESS("校验成功"),
    CHECK_SERVER_FAIL("校验失败"),
    VERIFICATION_ERROR("验证码输入错误"),
    VERIFICATION_EMPTY("验证码不能为空"),
    CLASS_CODE_NOT_EXIST("班级码不存在");

    private String stateHint;

    UserState(String stateHint) {
        this.stateHint = stateHint;
    }

    /**
     * The hint is fixed per constant at construction, so equal states always yield the same text.
     */
    @Override
    public String getStateValue() {
        return stateHint;
    }
}
