/*
 * Plain holder for twelve string fields about a book, a user and a payment, with pass-through
 * getters and setters and no validation or Parcel support; all fields start null.
 */
package com.gardavio.eng100.listening.bean;

public class ListenTestPayInfo {

    private String BookName;
    private String BookCode;
    private String BookTitle;
    private String Picture;
    private String UserCode;
    /**
     * Price, PayPrice, DiscountPrice, UserBalance and CouponValue are all strings, and the class
     * keeps no relation among them. Nothing here ensures that PayPrice equals Price minus
     * DiscountPrice or that the balance covers it. Any arithmetic needs parsing; parsing into
     * BigDecimal keeps decimal amounts such as 0.1 exact, which double does not.
     */
    private String Price;
    private String PayPrice;
    private String DiscountPrice;
    private String UserBalance;
    /**
     * UserCouponID and CouponID are separate values. The class does not check that they refer to
     * the same coupon or that CouponValue matches either one.
     */
    private String UserCouponID;
    private String CouponID;
    private String CouponValue;

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String bookCode) {
        BookCode = bookCode;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String bookTitle) {
        BookTitle = bookTitle;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getPayPrice() {
        return PayPrice;
    }

    public void setPayPrice(String payPrice) {
        PayPrice = payPrice;
    }

    public String getDiscountPrice() {
        return DiscountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        DiscountPrice = discountPrice;
    }

    public String getUserBalance() {
        return UserBalance;
    }

    public void setUserBalance(String userBalance) {
        UserBalance = userBalance;
    }

    public String getUserCouponID() {
        return UserCouponID;
    }

    public void setUserCouponID(String userCouponID) {
        UserCouponID = userCouponID;
    }

    public String getCouponID() {
        return CouponID;
    }

    public void setCouponID(String couponID) {
        CouponID = couponID;
    }

    public String getCouponValue() {
        return CouponValue;
    }

    public void setCouponValue(String couponValue) {
        CouponValue = couponValue;
    }
}
