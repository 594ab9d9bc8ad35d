/*
 * GraphView reads these fields on each drawing, so a setter takes effect at the next redraw; no
 * setter checks its value.
 */
package com.jjoe64.graphview;

import android.graphics.Paint;

/**
 * Part of a small replacement for the GraphView 3.x line graph library, which is not served:
 * the label and legend settings of a GraphView.
 */
public class GraphViewStyle {

    int numHorizontalLabels = 5;
    int numVerticalLabels = 5;
    float textSize = 30;
    int verticalLabelsWidth = 100;
    Paint.Align verticalLabelsAlign = Paint.Align.LEFT;
    int legendWidth = 300;
    int legendBorder = 10;
    int legendMarginBottom = 0;

    public void setNumHorizontalLabels(int numHorizontalLabels) {
        this.numHorizontalLabels = numHorizontalLabels;
    }

    public void setNumVerticalLabels(int numVerticalLabels) {
        this.numVerticalLabels = numVerticalLabels;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setVerticalLabelsWidth(int verticalLabelsWidth) {
        this.verticalLabelsWidth = verticalLabelsWidth;
    }

    public void setVerticalLabelsAlign(Paint.Align verticalLabelsAlign) {
        this.verticalLabelsAlign = verticalLabelsAlign;
    }

    public void setLegendWidth(int legendWidth) {
        this.legendWidth = legendWidth;
    }

    public void setLegendBorder(int legendBorder) {
        this.legendBorder = legendBorder;
    }

    public void setLegendMarginBottom(int legendMarginBottom) {
        this.legendMarginBottom = legendMarginBottom;
    }

}
