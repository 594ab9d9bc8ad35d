/*
 * GraphView 3.x treats a null result as a request for its default label, but this stub's GraphView
 * draws whatever is returned.
 */
package com.jjoe64.graphview;

/**
 * Part of a small replacement for the GraphView 3.x line graph library, which is not served:
 * turns an axis value into its label.
 */
public interface CustomLabelFormatter {

    String formatLabel(double value, boolean isValueX);

}
