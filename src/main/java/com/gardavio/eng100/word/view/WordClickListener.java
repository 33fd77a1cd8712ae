package com.gardavio.eng100.word.view;

/**
 * SelectableTextView中点击单词的回调
 */
public abstract class WordClickListener {
    /**
     * @param word 被点击的单词
     */
    protected abstract void onWordClick(String word);
}
