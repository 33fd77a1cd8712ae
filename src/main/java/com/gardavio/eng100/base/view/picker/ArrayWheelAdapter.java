/*
 * Exposes a List to a wheel by size, index and lookup. It keeps the caller's list reference, so
 * later changes to that list show through.
 */
package com.gardavio.eng100.base.view.picker;

import java.util.List;

/**
 * 列表数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public int indexOf(T t) {
        // Returns -1 when the item is absent, as List.indexOf does.
        return items.indexOf(t);
    }
}
