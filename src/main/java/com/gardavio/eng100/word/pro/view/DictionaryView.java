/*
 * Callbacks a dictionary-management screen implements on top of PayView: it receives a dictionary
 * name, a loaded DictionaryInfo or an error message.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.PayView;
import com.gardavio.eng100.word.bean.DictionaryInfo;

/**
 * 词典管理
 */

public interface DictionaryView extends PayView {
    void showDictionaryName(String message);

    void showDictionary(DictionaryInfo dictionary);

    void showDictionaryError(String message);
}
