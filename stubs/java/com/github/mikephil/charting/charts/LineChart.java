/*
 * Stand-in for the chart library's LineChart (v2 API), which no registry here serves: a View that
 * keeps its LineData and draws it as one plain line, filled below when the data set asks, with the
 * description in a corner.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private boolean autoScaleMinMax;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** When on, the y axis spans the data's own minimum to maximum; when off, it starts at zero. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getYVals().isEmpty()) {
            return;
        }
        LineDataSet set = data.getDataSet();
        float min = autoScaleMinMax ? Float.MAX_VALUE : 0f;
        float max = -Float.MAX_VALUE;
        for (Entry e : set.getYVals()) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
        }
        float range = max > min ? max - min : 1f;
        float step = getWidth() / (float) Math.max(1, data.getXVals().size() - 1);
        Path line = new Path();
        for (Entry e : set.getYVals()) {
            float x = e.getXIndex() * step;
            float y = getHeight() - (e.getVal() - min) / range * getHeight();
            if (line.isEmpty()) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(set.getYVals().get(set.getYVals().size() - 1).getXIndex() * step, getHeight());
            fill.lineTo(set.getYVals().get(0).getXIndex() * step, getHeight());
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(80);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000);
        paint.setTextSize(28f);
        canvas.drawText(description, getWidth() - paint.measureText(description) - 8, getHeight() - 8, paint);
    }
}
