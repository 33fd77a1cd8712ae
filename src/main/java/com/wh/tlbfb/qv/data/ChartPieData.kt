/*
 * Pairs a ValueState with three nullable counts; the last two are reassignable.
 */
package com.wh.tlbfb.qv.data

data class ChartPieData(val state: ValueState,
                        val correntCount: Int?,
                        var errorCount: Int?,
                        var blankCount: Int?)
