/*
 * GraphView reads the package-private description, style and values directly, and the values array
 * is kept as given rather than copied.
 */
package com.jjoe64.graphview;

/**
 * Part of a small replacement for the GraphView 3.x line graph library, which is not served:
 * a named series of points drawn in one style.
 */
public class GraphViewSeries {

    /**
     * The colour and the line thickness, in pixels, of a series.
     */
    public static class GraphViewSeriesStyle {
        final int color;
        final int thickness;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    final String description;
    final GraphViewSeriesStyle style;
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.description = description;
        this.style = style;
        this.values = values;
    }

    public GraphViewSeriesStyle getStyle() {
        return style;
    }

}
