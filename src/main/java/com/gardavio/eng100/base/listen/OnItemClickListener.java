package com.gardavio.eng100.base.listen;

import android.view.View;

/**
 * 自定义点击事件监听
 *
 */
public interface OnItemClickListener {
    /**
     * 点击事件监听
     *
     * @param v
     * @param position 位置
     */
    void onItemClick(View v, int position);
}
