// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.0 API, not served here): the chart
// description label; the callers only switch it off, so this holds the flag (nothing is drawn).
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
