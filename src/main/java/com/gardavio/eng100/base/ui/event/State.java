package com.gardavio.eng100.base.ui.event;

/**
 *  <p>Description:状态的父类 View层的状态类继承</p>
 */
public interface State {
    /**
     *  <p>Description:返回状态的带值标识</p>
     * @return 状态带值标识
     */
    public String getStateValue();
}
