package com.gardavio.eng100.base.ui.event;

import android.widget.CompoundButton;

/**
 *  <p>Description:Checked状态改变事件接口</p>
 *
 */
public interface OnCheckedChangeListener {
    /**
     *  <p>Description:Checked状态改变事件</p>
     * @param position 位置
     * @param buttonView CompoundButton控件
     * @param isChecked CompoundButton 状态
     */
    void onCheckedChanged(int position, CompoundButton buttonView, boolean isChecked);
}
