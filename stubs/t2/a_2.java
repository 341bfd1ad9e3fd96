// Stand-in for the slice colour table of MPAndroidChart's template colours (a chart renderer that cannot be had here);
// the score cards call it under this shortened name as dataSet.setColors(t2.a_2.b).
package t2;

import android.graphics.Color;

public final class a_2 {

    /** Slice colours by entry position: green (right), red (wrong), orange (skipped), then more. */
    public static final int[] b = {
            Color.rgb(76, 175, 80),
            Color.rgb(229, 57, 53),
            Color.rgb(251, 140, 0),
            Color.rgb(30, 136, 229),
            Color.rgb(142, 36, 170),
    };

    private a_2() {
    }
}
