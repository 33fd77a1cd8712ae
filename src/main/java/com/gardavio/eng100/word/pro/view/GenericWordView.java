/*
 * Generic list callbacks with two type parameters: showItems and addItem take T, while showItem,
 * addItems and removeItems take V.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.List;

/**
 * 普通的单词显示
 *
 * @param <T>
 */
public interface GenericWordView<T, V> extends MvpView {

    void showItem(V item);

    void showItems(List<T> items);

    void addItem(T item);

    void addItems(List<V> idList);

    void removeItems(List<V> items);

    void showGenericError(String message);
}
