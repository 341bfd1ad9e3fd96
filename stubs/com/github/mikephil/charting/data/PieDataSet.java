// Stand-in for MPAndroidChart 2.x (a chart renderer that cannot be had here): only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The entries of a pie and the colours of its slices (cycled by entry position). */
public class PieDataSet {

    private final List<Entry> entries;
    private final String label;
    private int[] colors;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }

    public List<Entry> getEntries() {
        return entries;
    }
}
