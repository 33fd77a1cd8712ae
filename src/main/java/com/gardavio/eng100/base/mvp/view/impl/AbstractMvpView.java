package com.gardavio.eng100.base.mvp.view.impl;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * AbstractMvpView
 * <p/>
 * MvpView的抽象基础实现
 */
public abstract class AbstractMvpView implements MvpView {

}
