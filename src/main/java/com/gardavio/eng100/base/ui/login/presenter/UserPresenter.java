/*
 * Holds validation helpers shared by the login presenters. Each check tests for an empty value
 * first, then applies a PatternUtils rule, sends the matching UserState to the view on failure,
 * and returns whether the value passed.
 */
package com.gardavio.eng100.base.ui.login.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.gardavio.eng100.base.ui.login.view.UserView;
import com.gardavio.eng100.base.utils.PatternUtils;

/**
 * 用户相关功能处理
 */
public abstract class UserPresenter<V extends MvpView> extends BasePresenter<V> {

    protected UserPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * 判断手机号是否合法
     *
     * @param uPhoneNum 手机号
     * @param view      异常状态改变View
     * @return true:有效；false:错误
     */
    protected boolean checkMobile(String uPhoneNum, UserView view) {
        // Emptiness is tested before the pattern, so an empty or null number gives MOBILE_EMPTY,
        // not MOBILE_IRREGULARITY. The view is used only on failure, so a valid number never
        // touches it.
        boolean result = false;
        if (TextUtils.isEmpty(uPhoneNum)) {
            view.setMobileError(UserState.MOBILE_EMPTY);
        } else if (!PatternUtils.isMobile(uPhoneNum)) {
            view.setMobileError(UserState.MOBILE_IRREGULARITY);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 判断密码是否合法
     *
     * @param uPWD 密码
     * @param view 异常状态改变View
     * @return true:有效；false:错误
     */
    protected boolean checkPassword(String uPWD, UserView view) {
        // Same order as checkMobile: an empty or null value gives PASSWORD_EMPTY, and a non-empty
        // value rejected by isPassword gives PASSWORD_ERROR.
        boolean result = false;
        if (TextUtils.isEmpty(uPWD)) {
            view.setPasswordError(UserState.PASSWORD_EMPTY);
        } else if (!PatternUtils.isPassword(uPWD)) {
            view.setPasswordError(UserState.PASSWORD_ERROR);
        } else {
            result = true;
        }
        return result;
    }

}
