/*
 * Lists three scoring engine types, each paired with the dotted name string that getScoreType
 * returns.
 */
package com.wh.chvoxlib;

public enum CoreType { //引擎类型 英文名称完全对应
    en_word_score("en.word.score"),//测评单词引擎
    en_pred_exam("en.pred.exam"),
    en_prtl_exam("en.prtl.exam");

    private String scoreType;

    CoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public String getScoreType() {
        return scoreType;
    }
}
