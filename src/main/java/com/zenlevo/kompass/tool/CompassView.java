/*
 * Draws a ring, a fixed red mark above it, and the letters N, E, S, W on an inner circle rotated
 * by the azimuth given to setVal. setVal only stores the angle and invalidates, so each onDraw
 * recomputes every position from the current view size.
 */
package com.zenlevo.kompass.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 罗盘：刻度盘随方位角转动，N 始终指向正北；顶部的固定标记是当前朝向
 */
public class CompassView extends View {
    private static final String[] DIRECTIONS = {"N", "E", "S", "W"};
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float val;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6);
        ringPaint.setColor(Color.DKGRAY);
        markPaint.setStrokeWidth(8);
        markPaint.setColor(Color.RED);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param val 方位角（度），0 为正北，顺时针
     */
    public void setVal(float val) {
        this.val = val;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 80% of the smaller half-side, which leaves room for the mark; the mark
        // runs from 110% down to 85% of the radius above the centre.
        float radius = Math.min(cx, cy) * 0.8f;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawLine(cx, cy - radius * 1.1f, cx, cy - radius * 0.85f, markPaint);
        textPaint.setTextSize(radius / 5);
        for (int i = 0; i < DIRECTIONS.length; i++) {
            // Letter i sits at i*90 degrees minus the azimuth, measured clockwise from the top.
            // With val 90, N lands at -90 degrees: sin gives x = cx - 0.7r and cos gives 0, so N
            // is drawn at the left.
            double angle = Math.toRadians(i * 90 - val);
            float x = cx + (float) (Math.sin(angle) * radius * 0.7);
            // Adding a third of the text size lowers the baseline, so the letter looks vertically
            // centred on its point.
            float y = cy - (float) (Math.cos(angle) * radius * 0.7) + textPaint.getTextSize() / 3;
            textPaint.setColor(i == 0 ? Color.RED : Color.BLACK);
            canvas.drawText(DIRECTIONS[i], x, y, textPaint);
        }
    }
}
