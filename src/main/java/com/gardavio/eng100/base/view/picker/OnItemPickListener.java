/*
 * Callback that receives the chosen item and the position of the picker it came from.
 */
package com.gardavio.eng100.base.view.picker;

public interface OnItemPickListener<T> {
    void onItemPicked(int pickerPosition, T item);
}
