package com.gardavio.eng100.base.mvp.view.impl;

import androidx.fragment.app.Fragment;

import com.gardavio.eng100.base.mvp.presenter.MvpPresenter;
import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>描述：MVP Fragment 基类</p>
 * 存放 Presenter - View 映射，Fragment 销毁时解除所有 Presenter 的视图依附<br/>
 */
public abstract class MvpMapFragment extends Fragment implements MvpView {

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

    /**
     * 返回事件处理，返回 true 表示已处理
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        MvpViews.detachAll(presenterViewMap);
        super.onDestroy();
    }
}
