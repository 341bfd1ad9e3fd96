// Stand-in for MPAndroidChart 2.x (a chart renderer that cannot be had here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * Draws each entry as a slice of its share of the total, clockwise from the top, in the set's
 * colours (cycled), the values on the slices, a white hole and the description at the bottom right.
 * Draws nothing while the total is 0. No animation, no touch.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private String description = "";

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** Radius in percent of the translucent ring around the hole (seen only when larger than the hole). */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** The stand-in does not animate; it draws the final state. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = 0f;
        for (Entry e : entries) {
            total += e.getVal();
        }
        if (total <= 0f) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - left - getPaddingRight();
        float h = getHeight() - top - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        float cx = left + w / 2f;
        float cy = top + h / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        int[] colors = set.getColors();
        paint.setStyle(Paint.Style.FILL);
        float angle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f;
            paint.setColor(colors == null || colors.length == 0 ? Color.GRAY : colors[i % colors.length]);
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setTextSize(13f * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float labelRadius = drawHole ? (radius + hole) / 2f : radius * 0.6f;
        angle = -90f;
        for (Entry e : entries) {
            float sweep = e.getVal() / total * 360f;
            if (e.getVal() > 0f) {
                float value = usePercentValues ? e.getVal() / total * 100f : e.getVal();
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
                double mid = Math.toRadians(angle + sweep / 2f);
                canvas.drawText(text, cx + (float) Math.cos(mid) * labelRadius,
                        cy + (float) Math.sin(mid) * labelRadius + paint.getTextSize() / 3f, paint);
            }
            angle += sweep;
        }

        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12f * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4f * density,
                    getHeight() - getPaddingBottom() - 4f * density, paint);
        }
    }
}
