package com.gardavio.eng100.base.ui.event;

/**
 *  <p>Description:控制项点击监听</p>
 */
public interface OnClickActionListener {
    /**
     *  <p>Description:控制项的点击回调</p>
     * @param action 操作类型
     * @param position 项位置
     */
    void onClickAction(int action, int position);
}
