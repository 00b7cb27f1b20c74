/*
 * Stand-in for the chart library's LineDataSet (v2 API), which no registry here serves: the entries
 * of one line with its label and colours. Cubic lines are drawn straight.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    private final List<Entry> yVals;
    private final String label;
    private boolean drawFilled;
    private int fillColor;
    private int color;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setDrawCubic(boolean drawCubic) {
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getColor() {
        return color;
    }
}
