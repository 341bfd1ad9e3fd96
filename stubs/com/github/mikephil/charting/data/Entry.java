// Stand-in for MPAndroidChart 2.x (a chart renderer that cannot be had here): only the members the app calls.
package com.github.mikephil.charting.data;

/** One value of a data set, at its x index. */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
