// Stand-in for MPAndroidChart 2.x (a chart renderer that cannot be had here): only the members the app calls.
package com.github.mikephil.charting.formatter;

/** Turns a slice value into its label text. */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
