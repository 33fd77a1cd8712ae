/*
 * Parcelable wrapper for the Alipay resultStatus code, written into and read back from a parcel as
 * a single string.
 */
package com.gardavio.eng100.base.utils.pay.alipay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付宝支付结果，随 PayConstants.ALIPAY_FINISH_ACTION 广播的 "result" 传出
 */
public class PayResult implements Parcelable {
    /**
     * Taken from the SDK's result map, so it is null when that map has no resultStatus entry.
     */
    private final String resultStatus;

    public PayResult(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    /**
     * @return "9000" 成功，"8000" 确认中，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads one string back, so writes and reads must stay in the same order
        // if fields are added.
        dest.writeString(resultStatus);
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel source) {
            return new PayResult(source.readString());
        }

        @Override
        public PayResult[] newArray(int size) {
            // Part of the Parcelable contract; returns an array with every slot null.
            return new PayResult[size];
        }
    };
}
