/*
 * Holds the coupon rows that a JSON parser fills by field name from a reply's Table array; each
 * row carries a coupon value and an end date as strings.
 */
package com.gardavio.eng100.listening.bean;

import java.util.List;

/**
 * /Users/GetUserCoupons/ Data: the user's coupons.
 */
public class CouponInfo {

    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public static class TableBean {
        private String CouponValue;
        private String EndDate;

        public String getCouponValue() {
            return CouponValue;
        }

        public String getEndDate() {
            return EndDate;
        }
    }
}
