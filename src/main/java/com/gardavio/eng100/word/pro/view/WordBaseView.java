package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * 单词基础视图
 */

public interface WordBaseView extends MvpView {
}
