// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.0 API, not served here): the legend
// settings PieChart uses to draw one colour form and label per slice. Sizes are in dp, text in sp.
package com.github.mikephil.charting.components;

/**
 * Keeps the legend settings as plain fields and draws nothing; the library's Legend extends
 * ComponentBase and stores text size and offsets in pixels, while these getters return the value
 * as set.
 */
public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public enum LegendDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    /**
     * The library's LegendForm also has EMPTY and DEFAULT, so code naming those forms does not
     * compile against this class.
     */
    public enum LegendForm { NONE, SQUARE, CIRCLE, LINE }

    private boolean enabled = true;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendDirection direction = LegendDirection.LEFT_TO_RIGHT;
    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private float formLineWidth = 3f;
    private boolean drawInside;
    private float maxSizePercent = 0.95f;
    private float yEntrySpace;
    private float xOffset = 5f;
    private float yOffset = 3f;
    private int textColor = 0xFF000000;
    private float textSize = 10f;
    private boolean wordWrapEnabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    public LegendDirection getDirection() {
        return direction;
    }

    public void setDirection(LegendDirection value) {
        direction = value;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm value) {
        form = value;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float value) {
        formSize = value;
    }

    public float getFormLineWidth() {
        return formLineWidth;
    }

    public void setFormLineWidth(float value) {
        formLineWidth = value;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    /** true: drawn over the chart area; false: the pie is shrunk to make room for it. */
    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    public float getMaxSizePercent() {
        return maxSizePercent;
    }

    /** Largest share (0..1) of the chart width the legend may take. */
    public void setMaxSizePercent(float value) {
        maxSizePercent = value;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setYEntrySpace(float value) {
        yEntrySpace = value;
    }

    public float getXOffset() {
        return xOffset;
    }

    /**
     * Kept as given; the library converts the X and Y offsets from dp to pixels when they are set.
     */
    public void setXOffset(float value) {
        xOffset = value;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float value) {
        yOffset = value;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int value) {
        textColor = value;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Stored unchanged; the library clamps the size to 6..24 and converts it to pixels, so a
     * caller reading it back gets a different value there.
     */
    public void setTextSize(float value) {
        textSize = value;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }

    /** Kept for the callers; labels are drawn on one line each. */
    public void setWordWrapEnabled(boolean value) {
        wordWrapEnabled = value;
    }
}
