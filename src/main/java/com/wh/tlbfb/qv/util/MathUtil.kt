/*
 * Formats a Double with a DecimalFormat pattern, using two decimals by default, so 3.14159 becomes
 * "3.14".
 */
package com.wh.tlbfb.qv.util

import java.text.DecimalFormat

/**
 * @Description :数学相关计算
 */
object MathUtil {

    /**
     * 格式化数字，默认保留两位小数
     */
    fun toFewDecimal(dec: Double? = 0.0, pattern: String? = "0.00"): String {
        val df = DecimalFormat(pattern)
        return df.format(dec)
    }

}
