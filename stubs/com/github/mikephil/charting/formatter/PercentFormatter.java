// Stand-in for MPAndroidChart 2.x (a chart renderer that cannot be had here): only the members the app calls.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Formats a value as a percentage with one decimal, e.g. "12.3 %". */
public class PercentFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
