package com.gardavio.eng100.base.utils.push;

/**
 * 自定义---要跳转到的 页面 或者 fragment 类型
 *
 */
public enum ActionType {
    // 布置作业
    TYPE_NEW_HOMEWORK("new_homework_type"),

    TYPE_MINE("mine_type"),  // 个人页

    ;
    /**
     * The lone semicolon ends the constant list; add new targets above it.
     */
    public String type;

    ActionType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
