// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.0 API, not served here): writes a
// slice value as a percentage with one decimal, e.g. "62.5 %".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
