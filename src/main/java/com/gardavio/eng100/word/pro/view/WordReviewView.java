/*
 * Review-screen callback that receives the whole list of Word objects in one call.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.Word;

import java.util.List;

/**
 * 单词复习
 */

public interface WordReviewView extends MvpView {
    void showReviewWords(List<Word> words);
}
