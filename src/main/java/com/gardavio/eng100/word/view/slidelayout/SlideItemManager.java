/*
 * Tracks the one open sliding row in a list. Recording a newly opened row closes the previous row
 * unless it is the same one, and closeOpenedItem closes and forgets the current row.
 */
package com.gardavio.eng100.word.view.slidelayout;

/**
 * 列表中同时只保留一个打开的滑动条目
 */
public class SlideItemManager {

    private SlideItemLayout openedItem;

    /**
     * 记录新打开的条目，之前打开的另一条目被关闭
     */
    public void setOpenedItem(SlideItemLayout item) {
        // Recording the same row again leaves it open.
        if (openedItem != null && openedItem != item) {
            openedItem.close();
        }
        openedItem = item;
    }

    public void closeOpenedItem() {
        if (openedItem != null) {
            openedItem.close();
            openedItem = null;
        }
    }
}
