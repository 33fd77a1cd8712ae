/*
 * Holds fixed payment values as static final fields: an integer request code, three strings
 * prefixed with the listening package name, app id and key strings, and three more string
 * constants; it has no methods or state.
 */
package com.gardavio.eng100.base.utils.pay;

public class PayConstants {
    /**
     * 0x100 is 256 in decimal.
     */
    public static final int PAY_REQUEST_CODE = 0x100;

    public static final String ALIPAY_FINISH_ACTION = "com.gardavio.eng100.listening.PAY_ALIPAY_FINISH_ACTION";
    public static final String PAY_SUCCESS_CODE = "com.gardavio.eng100.listening.PAY_SUCCESS_CODE";
    public static final String WEIXIN_PAY_ACTION = "com.gardavio.eng100.listening.WEIXI_PAY_ACTION";

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_ID_2 = "YOUR_WEIXIN_APP_ID_2";
    public static final String WEIXIN_ORIGINAL_ID = "YOUR_WEIXIN_ORIGINAL_ID";

    public static final String PAY_KEY_ONE = "YOUR_PRIVATE_KEY_1";

    public static final String PAY_KEY_TWO = "YOUR_PRIVATE_KEY_2";

    public static final String PAY_PLACEHOLDER_B = "";
    public static final String PAY_PLACEHOLDER_C = "";
    public static final String PAY_PLACEHOLDER_F = "";
}
