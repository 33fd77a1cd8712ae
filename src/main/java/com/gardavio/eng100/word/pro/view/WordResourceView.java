/*
 * One callback that passes a screen the WordResourceInfo entries to display; the parameter name
 * calls them filtered.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import java.util.List;

public interface WordResourceView extends MvpView {
    void showResourceList(List<WordResourceInfo> filterResources);
}
