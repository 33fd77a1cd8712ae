/*
 * Describes the wheel's selection divider, which is always visible and 1 dp thick.
 */
package com.gardavio.eng100.base.view.picker;

/**
 * 滚轮选中项分隔线的设置
 */
public class LineConfig {

    /**
     * 分隔线铺满整行或只包住文字
     */
    public enum DividerType {
        FILL, WRAP
    }

    /**
     * There are no setters, so every instance reports the same divider settings.
     */
    private final boolean visible = true;
    private final int thick = 1;

    public boolean isVisible() {
        return visible;
    }

    /**
     * @return 线宽（dp）
     */
    public int getThick() {
        return thick;
    }
}
