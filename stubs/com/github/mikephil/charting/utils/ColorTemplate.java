// Stand-in for MPAndroidChart 2.x (a chart renderer that cannot be had here): the colour table the score cards
// give their pie slices.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    /** Slice colours by entry position: green (right), red (wrong), orange (skipped), then more. */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(76, 175, 80),
            Color.rgb(229, 57, 53),
            Color.rgb(251, 140, 0),
            Color.rgb(30, 136, 229),
            Color.rgb(142, 36, 170),
    };

    private ColorTemplate() {
    }
}
