/*
 * onDraw recomputes the data and vertical ranges from all series on every drawing and fixes the
 * shown x range on the first one. It also sets the plot bounds that screenX and screenY map values
 * into for the subclass's drawSeries. Touch handling changes only minX and maxX, through showX,
 * and then asks for a redraw.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of a small replacement for the GraphView 3.x line graph library, which is not served:
 * a view that fits every series' points into its bounds, draws the axis labels made by the
 * CustomLabelFormatter, each series (by the subclass) and, when shown, the legend. When set
 * scalable or scrollable, a pinch or a sideways drag changes the x range that it shows.
 */
public abstract class GraphView extends View {

    public enum LegendAlign {
        TOP, MIDDLE, BOTTOM
    }

    /**
     * One point of a series.
     */
    public static class GraphViewData {
        final double valueX;
        final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String title;
    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private CustomLabelFormatter customLabelFormatter;
    private boolean showLegend;
    private LegendAlign legendAlign = LegendAlign.MIDDLE;
    private boolean scrollable;
    private boolean scalable;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The x of the last one-finger touch, NaN while none goes on.
     */
    private float lastTouchX = Float.NaN;

    /**
     * The data's x range, the shown x range (NaN until the first drawing, which shows the whole
     * data range), the vertical range and the plot area of the current drawing.
     */
    private double dataMinX, dataMaxX;
    private double minX = Double.NaN, maxX = Double.NaN, minY, maxY;
    private float left, top, right, bottom;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Fingers moving apart narrow the range, around the x value under their focus.
                double focusX = minX + (detector.getFocusX() - left) / (right - left) * (maxX - minX);
                double factor = detector.getScaleFactor();
                showX(focusX - (focusX - minX) / factor, (maxX - minX) / factor);
                return true;
            }
        });
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void setCustomLabelFormatter(CustomLabelFormatter customLabelFormatter) {
        this.customLabelFormatter = customLabelFormatter;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setLegendAlign(LegendAlign legendAlign) {
        this.legendAlign = legendAlign;
    }

    /**
     * A one-finger sideways drag moves the shown x range: to the right shows smaller values.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * A pinch narrows the shown x range as the fingers move apart and widens it as they close.
     */
    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable && !scalable) {
            return super.onTouchEvent(event);
        }
        // Unlike GraphView 3.x, where setScalable(true) also turns scrolling on, this stub reacts
        // to pinches only and leaves dragging to the separate scrollable flag.
        if (scalable) {
            scaleDetector.onTouchEvent(event);
        }
        if (scrollable && event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && !Float.isNaN(lastTouchX)) {
            showX(minX - (event.getX() - lastTouchX) / (right - left) * (maxX - minX), maxX - minX);
        }
        lastTouchX = event.getPointerCount() == 1 ? event.getX() : Float.NaN;
        invalidate();
        return true;
    }

    /**
     * Shows the x range from start of the given size, kept within the data's x range.
     */
    private void showX(double start, double size) {
        size = Math.min(size, dataMaxX - dataMinX);
        minX = Math.max(dataMinX, Math.min(start, dataMaxX - size));
        maxX = minX + size;
    }

    public void addSeries(GraphViewSeries graphViewSeries) {
        series.add(graphViewSeries);
        invalidate();
    }

    protected abstract void drawSeries(Canvas canvas, GraphViewSeries series);

    protected float screenX(double valueX) {
        return left + (float) ((valueX - minX) / (maxX - minX)) * (right - left);
    }

    protected float screenY(double valueY) {
        return bottom - (float) ((valueY - minY) / (maxY - minY)) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dataMinX = minY = Double.MAX_VALUE;
        dataMaxX = maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData data : s.values) {
                dataMinX = Math.min(dataMinX, data.valueX);
                dataMaxX = Math.max(dataMaxX, data.valueX);
                minY = Math.min(minY, data.valueY);
                maxY = Math.max(maxY, data.valueY);
            }
        }
        // A single value on an axis is shown in the middle of a range around it.
        if (dataMinX == dataMaxX) {
            dataMinX--;
            dataMaxX++;
        }
        if (minY == maxY) {
            minY--;
            maxY++;
        }

        float textSize = style.textSize;
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        paint.setColor(Color.DKGRAY);
        left = style.verticalLabelsWidth;
        top = textSize * 2;
        right = getWidth() - textSize * 2;
        bottom = getHeight() - textSize * 2;

        if (title.length() > 0) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, getWidth() / 2f, textSize, paint);
        }
        if (dataMaxX < dataMinX) {
            return;
        }
        if (Double.isNaN(minX)) {
            showX(dataMinX, dataMaxX - dataMinX);
        }

        // Vertical labels, largest value first, each with its grid line.
        paint.setTextAlign(style.verticalLabelsAlign);
        float labelX = style.verticalLabelsAlign == Paint.Align.LEFT ? 0
                : style.verticalLabelsAlign == Paint.Align.CENTER ? left / 2 : left;
        for (int i = 0; i < style.numVerticalLabels; i++) {
            float fraction = style.numVerticalLabels == 1 ? 0 : i / (float) (style.numVerticalLabels - 1);
            float y = top + fraction * (bottom - top);
            // Labels always come from customLabelFormatter here: GraphView 3.x falls back to its
            // own number format when no formatter is set or it returns null, and this stub has no
            // such default.
            canvas.drawText(customLabelFormatter.formatLabel(maxY - fraction * (maxY - minY), false), labelX, y + textSize / 3, paint);
            canvas.drawLine(left, y, right, y, paint);
        }

        // Horizontal labels, smallest value first.
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < style.numHorizontalLabels; i++) {
            float fraction = style.numHorizontalLabels == 1 ? 0 : i / (float) (style.numHorizontalLabels - 1);
            canvas.drawText(customLabelFormatter.formatLabel(minX + fraction * (maxX - minX), true), left + fraction * (right - left), getHeight() - textSize / 2, paint);
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (GraphViewSeries s : series) {
            drawSeries(canvas, s);
        }
        canvas.restore();

        if (showLegend) {
            drawLegend(canvas, textSize);
        }
    }

    /**
     * Draws a box at the right of the graph, a row for each series with its colour and name.
     */
    private void drawLegend(Canvas canvas, float textSize) {
        float border = style.legendBorder;
        float rowHeight = textSize + border;
        float height = series.size() * rowHeight + border;
        float legendLeft = right - style.legendWidth;
        float legendTop = legendAlign == LegendAlign.TOP ? top
                : legendAlign == LegendAlign.MIDDLE ? (top + bottom - height) / 2
                : bottom - style.legendMarginBottom - height;

        paint.setColor(Color.argb(180, 100, 100, 100));
        canvas.drawRect(legendLeft, legendTop, right, legendTop + height, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < series.size(); i++) {
            float rowTop = legendTop + border + i * rowHeight;
            paint.setColor(series.get(i).style.color);
            canvas.drawRect(legendLeft + border, rowTop, legendLeft + border + textSize, rowTop + textSize, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(series.get(i).description, legendLeft + 2 * border + textSize, rowTop + textSize * 0.85f, paint);
        }
    }

}
