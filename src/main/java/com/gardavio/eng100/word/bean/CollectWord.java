/*
 * Holds a user's collected-word record: user code, ID, create and modify date strings, and all
 * collected words packed into one CollectWords string. The accessors store and return values
 * unchanged.
 */
package com.gardavio.eng100.word.bean;

public class CollectWord {

    private String UCode;
    private String ID;
    private String CreateDate;
    private String ModifyDate;
    /**
     * A single string, not a list, so splitting and joining its entries is left to callers.
     */
    private String CollectWords;

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String uCode) {
        UCode = uCode;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String modifyDate) {
        ModifyDate = modifyDate;
    }

    public String getCollectWords() {
        return CollectWords;
    }

    public void setCollectWords(String collectWords) {
        CollectWords = collectWords;
    }
}
