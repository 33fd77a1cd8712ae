/*
 * Pairs an integer unit ID, 0 until set, with its UnitName string, using plain accessors with no
 * checks.
 */
package com.gardavio.eng100.word.bean;

/**
 * 单元信息
 */
public class UnitInfo {

    private int ID;
    private String UnitName;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String UnitName) {
        this.UnitName = UnitName;
    }
}
