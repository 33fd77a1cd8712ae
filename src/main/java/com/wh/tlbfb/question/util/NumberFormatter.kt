/*
 * Formats a Double with a DecimalFormat pattern, by default to two decimal places.
 */
package com.wh.tlbfb.question.util

import java.text.DecimalFormat

object NumberFormatter {
    fun format(number: Double? = 0.00, pattern: String? = "0.00"): String {
        val format = DecimalFormat(pattern)
        return format.format(number)
    }
}
