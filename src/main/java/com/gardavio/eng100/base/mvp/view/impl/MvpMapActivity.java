package com.gardavio.eng100.base.mvp.view.impl;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.mvp.presenter.MvpPresenter;
import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>描述：MVP Activity 基类</p>
 * 存放 Presenter - View 映射，页面销毁时解除所有 Presenter 的视图依附<br/>
 */
public abstract class MvpMapActivity extends AppCompatActivity implements MvpView {

    protected AppCompatActivity activity = this;
    protected Context context = this;

    /**
     * 存放 Presenter - View
     */
    private final Map<Object, MvpView> presenterViewMap = new LinkedHashMap<>();

    /**
     * 写入Presenter<->View映射
     */
    public void bindPresenter(Presenter presenter, MvpView view) {
        presenter.attachView(view);
        presenterViewMap.put(presenter, view);
    }

    public void bindPresenter(MvpPresenter presenter, MvpView view) {
        presenter.attachView(view);
        presenterViewMap.put(presenter, view);
    }

    @Override
    protected void onDestroy() {
        MvpViews.detachAll(presenterViewMap);
        super.onDestroy();
    }
}
