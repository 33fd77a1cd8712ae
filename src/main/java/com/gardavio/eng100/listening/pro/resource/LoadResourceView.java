/*
 * List view whose callbacks each carry an int type, so one view can tell several requests apart.
 */
package com.gardavio.eng100.listening.pro.resource;

import com.gardavio.eng100.base.ui.event.LoadingView;

import java.util.List;

public interface LoadResourceView<T> extends LoadingView {

    void loadDataSuccess(int type,List<T> resources);
    void loadDataFailure(int type,String msg);
    void loadCacheSuccess(int type);
    void loadCacheFailure(int type);
}
