/*
 * Pairs a book code with its IsPay flag, both kept as strings. IsPay is not a boolean here, so
 * callers must compare its text.
 */
package com.gardavio.eng100.word.bean;

/**
 * 字典信息
 */
public class DictionaryInfo {

    private String BookCode;
    private String IsPay;

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String BookCode) {
        this.BookCode = BookCode;
    }

    public String getIsPay() {
        return IsPay;
    }

    public void setIsPay(String IsPay) {
        this.IsPay = IsPay;
    }

}
