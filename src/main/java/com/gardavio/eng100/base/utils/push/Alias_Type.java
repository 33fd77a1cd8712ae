/*
 * One alias type constant, USERID, exposing its string through a field and getter.
 */
package com.gardavio.eng100.base.utils.push;

//友盟别名类型,必须与别名绑定时传入的type一致
public enum Alias_Type {
    USERID("USERID");

    public String type;

    Alias_Type(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
