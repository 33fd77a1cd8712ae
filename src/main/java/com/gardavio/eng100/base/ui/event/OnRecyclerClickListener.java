/*
 * Defines a callback that receives the clicked view and its list position.
 */
package com.gardavio.eng100.base.ui.event;

import android.view.View;

/**
 *  <p>Description:列表项点击监听</p>
 *
 */
public interface OnRecyclerClickListener {
    void onClick(View v, int position);
}
