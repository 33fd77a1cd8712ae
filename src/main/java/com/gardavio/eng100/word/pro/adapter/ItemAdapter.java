/*
 * Adapts a list, held by reference, to an Android list view; getView inflates the subclass layout
 * only when no recycled view is offered, and binds every time.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 适配器基类：子类给出条目布局并绑定每一项
 */
public abstract class ItemAdapter<T> extends BaseAdapter {
    private final List<T> items;

    public ItemAdapter(List<T> items) {
        this.items = items;
    }

    public abstract int getLayoutId();

    public abstract void onBindView(View itemView, int position);

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is not reached for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views still show an earlier item, so onBindView must set every field it uses.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        }
        onBindView(convertView, position);
        return convertView;
    }
}
