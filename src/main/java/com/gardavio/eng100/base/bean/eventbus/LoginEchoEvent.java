/*
 * Event that carries a mobile number and password, set by the constructor into public, mutable
 * fields.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class LoginEchoEvent {

    public LoginEchoEvent(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }

    public String mobile;
    public String password;
}
