package com.gardavio.eng100.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>描述：基类对话框</p>
 * 包含了 MVP Presenter 的基类基本设定 <br/>
 */
public abstract class BaseMvpDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * 存放 Presenter - View
     */
    private Map<Presenter, MvpView> presenterViewMap;

    /**
     * Presenter 是否已随窗口分离而解绑
     */
    private boolean presentersDetached;

    protected abstract void initData();

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initPresenters();

    /**
     * 构建dialog
     *
     * @param context 上下文对象
     */
    public BaseMvpDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map is created before initPresenters so that bindPresenter calls made there are
        // recorded. initData runs before setContentView, and initView after it.
        super.onCreate(savedInstanceState);
        presenterViewMap = new LinkedHashMap<>();
        initPresenters();
        initData();
        setContentView(getLayoutId());
        initView();

    }

    /**
     * 写入Presenter<->View映射
     */
    protected void bindPresenter(Presenter presenter, MvpView mvpMapView) {
        // Before onCreate the map is null, and the presenter is neither attached nor recorded.
        // While detached from the window it is recorded and attached again on reattach.
        if (presenterViewMap != null) {
            if (!presentersDetached) {
                presenter.attachView(mvpMapView);
            }
            presenterViewMap.put(presenter, mvpMapView);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaches the presenters detached when the dialog was last dismissed.
        if (presentersDetached && presenterViewMap != null) {
            for (Map.Entry<Presenter, MvpView> entry : presenterViewMap.entrySet()) {
                entry.getKey().attachView(entry.getValue());
            }
        }
        presentersDetached = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches every bound presenter; the map is kept so they can be attached again on reattach.
        if (presenterViewMap != null) {
            Set<Presenter> presenterSet = presenterViewMap.keySet();
            for (Presenter presenter : presenterSet) {
                presenter.detachView();
            }
        }
        presentersDetached = true;
    }
}
