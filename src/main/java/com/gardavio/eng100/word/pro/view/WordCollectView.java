/*
 * Single callback through which a collected-words screen receives the list of Word objects to
 * display.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.Word;

import java.util.List;

/**
 * 收藏单词界面
 */

public interface WordCollectView extends MvpView {
    void showCollectedWords(List<Word> words);
}
