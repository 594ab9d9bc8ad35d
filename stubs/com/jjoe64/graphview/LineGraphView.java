/*
 * drawSeries runs inside the plot-area clip set by GraphView.onDraw and joins each point to the
 * previous one in the series' colour and thickness.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Part of a small replacement for the GraphView 3.x line graph library, which is not served:
 * draws each series as a line through its points, with the points as circles when set.
 */
public class LineGraphView extends GraphView {

    private boolean drawDataPoints;
    private float dataPointsRadius = 10;

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    public void setDrawDataPoints(boolean drawDataPoints) {
        this.drawDataPoints = drawDataPoints;
    }

    public void setDataPointsRadius(float dataPointsRadius) {
        this.dataPointsRadius = dataPointsRadius;
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewSeries series) {
        paint.setColor(series.style.color);
        paint.setStrokeWidth(series.style.thickness);
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < series.values.length; i++) {
            float x = screenX(series.values[i].valueX);
            float y = screenY(series.values[i].valueY);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            if (drawDataPoints) {
                canvas.drawCircle(x, y, dataPointsRadius, paint);
            }
            lastX = x;
            lastY = y;
        }
    }

}
