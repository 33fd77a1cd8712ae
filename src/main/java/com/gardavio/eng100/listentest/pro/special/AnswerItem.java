/*
 * Plain holder for one answer slot, keeping its type, position, count, label, title and selected
 * value, read and written only through getters and setters.
 */
package com.gardavio.eng100.listentest.pro.special;

public class AnswerItem {
    private int type;
    private int position;
    private int count;
    private String label;
    private String title;
    /**
     * Starts at -1 rather than 0, so a fresh item differs from one whose selected value was
     * explicitly set to 0.
     */
    private int selected = -1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
