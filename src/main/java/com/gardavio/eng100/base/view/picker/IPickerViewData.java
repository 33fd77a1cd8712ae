package com.gardavio.eng100.base.view.picker;

/**
 * 滚轮数据的实体类可以实现这个接口，
 * 并重写 String getPickerViewText()方法，使它返回你想要显示的内容值。
 */

public interface IPickerViewData {
    String getPickerViewText();
}
