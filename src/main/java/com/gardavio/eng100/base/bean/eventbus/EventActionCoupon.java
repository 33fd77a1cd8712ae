/*
 * Event holding a coupon and page names; only coupon starts null.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class EventActionCoupon {

    public String coupon;

    public String couponDialogImgUrl = "";
    public String toPageName = "";
    public String fromPageName = "";
}
