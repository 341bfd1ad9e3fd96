// Stand-in for MPAndroidChart 2.x (a chart renderer that cannot be had here): only the members the app calls.
package com.github.mikephil.charting.highlight;

/** A selected value; passed to onValueSelected, which the app leaves empty. */
public class Highlight {
}
