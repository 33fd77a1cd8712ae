package com.gardavio.eng100.base.utils.pay.alipay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Alipay's answer to one payment, sent to the pay screens in the "result" extra of the
 * PAY_ALIPAY_FINISH_ACTION broadcast. resultStatus "9000" is paid, "8000" is still being confirmed,
 * any other value is a failure.
 */
public class PayResult implements Parcelable {
    private final String resultStatus;

    public PayResult(Map<String, String> result) {
        resultStatus = result == null ? null : result.get("resultStatus");
    }

    protected PayResult(Parcel in) {
        resultStatus = in.readString();
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
