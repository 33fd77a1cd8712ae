/*
 * Single-method callback reporting the clicked item view and its position.
 */
package com.gardavio.eng100.base.callback;

import android.view.View;

/**
 * Item点击事件统一接口
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
