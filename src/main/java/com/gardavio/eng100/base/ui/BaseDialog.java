/*
 * Dialog base that builds itself in onCreate by calling initData, then setting the layout from
 * getLayoutId, then initView.
 */
package com.gardavio.eng100.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.impl.MvpDialog;

/**
 * Dialog的基类<br/>
 */
public abstract class BaseDialog<P extends Presenter> extends MvpDialog implements View.OnClickListener {


    /**
     * 构建dialog
     *
     * @param context   上下文对象
     */
    public BaseDialog(Context context) {
        super(context);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before setContentView, so it must not look up views; initView runs once
        // the layout exists.
        initData();
        setContentView(getLayoutId());
        initView();

    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /** 初始化控件 */
    protected abstract void initView();

    /** 获取布局的id */
    protected abstract int getLayoutId();

    /** 初始化传递的数据 */
    protected abstract void initData();
}
