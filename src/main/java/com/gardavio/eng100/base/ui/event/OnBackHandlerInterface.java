/*
 * Defines one hook that a host activity implements so that a fragment can register itself as the
 * one holding focus.
 */
package com.gardavio.eng100.base.ui.event;

import com.gardavio.eng100.base.mvp.view.impl.MvpMapFragment;

public interface OnBackHandlerInterface {
    /**
     *  <p>Description:设置当前选择的Fragment（因宿主Activity只能有一个Fragment获得焦点），在Fragment的onResume()去设置</p>
     * @param selectedFragment 获得焦点的Fragment
     */
    void setSelectedFragment(MvpMapFragment selectedFragment);
}
