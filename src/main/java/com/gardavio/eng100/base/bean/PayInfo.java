/*
 * Carries payment values between components as a Parcelable. Every value, amounts included, is a
 * String, and all eight are written to and read from the parcel in one fixed order.
 */
package com.gardavio.eng100.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayInfo implements Parcelable {

    private String Price;
    private String PayPrice;
    private String UserCouponID;
    private String CouponID;
    private String CouponValue;
    private String UserBalance;
    private String BookCode;
    private String DiscountPrice;

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode( String bookCode ) {
        BookCode = bookCode;
    }

    public String getUserBalance() {
        return UserBalance;
    }

    public void setUserBalance( String UserBalance ) {
        this.UserBalance = UserBalance;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice( String Price ) {
        this.Price = Price;
    }

    public String getPayPrice() {
        return PayPrice;
    }

    public void setPayPrice( String PayPrice ) {
        this.PayPrice = PayPrice;
    }

    public String getUserCouponID() {
        return UserCouponID;
    }

    public void setUserCouponID( String UserCouponID ) {
        this.UserCouponID = UserCouponID;
    }

    public String getCouponID() {
        return CouponID;
    }

    public void setCouponID( String CouponID ) {
        this.CouponID = CouponID;
    }

    public String getCouponValue() {
        return CouponValue;
    }

    public void setCouponValue( String CouponValue ) {
        this.CouponValue = CouponValue;
    }

    /**
     * Public no-arg constructor for building an instance with setters; the protected Parcel
     * constructor is reached through CREATOR.
     */
    public PayInfo() {
    }

    public String getDiscountPrice() {
        return DiscountPrice;
    }

    public void setDiscountPrice( String discountPrice ) {
        DiscountPrice = discountPrice;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // This order, not the field declaration order, is the contract: the Parcel constructor
        // reads the same eight strings in the same sequence. All are strings, so a mismatch does
        // not throw; swapping two writes silently trades their values, e.g. Price and PayPrice. A
        // new field must be added at the same position in both places.
        dest.writeString( this.Price );
        dest.writeString( this.PayPrice );
        dest.writeString( this.DiscountPrice );
        dest.writeString( this.UserCouponID );
        dest.writeString( this.CouponID );
        dest.writeString( this.CouponValue );
        dest.writeString( this.UserBalance );
        dest.writeString( this.BookCode );
    }

    protected PayInfo( Parcel in ) {
        this.Price = in.readString();
        this.PayPrice = in.readString();
        this.DiscountPrice = in.readString();
        this.UserCouponID = in.readString();
        this.CouponID = in.readString();
        this.CouponValue = in.readString();
        this.UserBalance = in.readString();
        this.BookCode = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling; renaming it
     * or dropping static stops PayInfo from being read back from a parcel.
     */
    public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel( Parcel source ) {
            return new PayInfo( source );
        }

        @Override
        public PayInfo[] newArray( int size ) {
            // Only allocates the array; every element starts as null.
            return new PayInfo[size];
        }
    };
}
