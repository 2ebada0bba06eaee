/*
 * Draws up to three colored dots on one square scale centered on a known point, so their relative
 * positions stay visible however near or far apart they are. setPoint stores a position and
 * invalidates; onDraw picks the center, finds the largest offset on either axis, and maps each
 * point into the view.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 简单的地图区域：以起飞点为中心画出飞机（红）、起飞点（蓝）和手机（绿）的位置，按最远的点缩放
 */
public class MapAreaView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 依次为飞机、起飞点、手机的 {lat, lng}，未知时为 null */
    private final double[][] points = new double[3][];
    /**
     * Order matches points: index 0 red, 1 blue, 2 green; setPoint's which must be 0 to 2.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};

    public MapAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPoint(int which, double lat, double lng) {
        points[which] = new double[]{lat, lng};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back from index 1 to 0 to 2; with nothing set, nothing is drawn.
        double[] center = points[1] != null ? points[1] : points[0] != null ? points[0] : points[2];
        if (center == null) {
            return;
        }
        // This floor keeps the divisor nonzero when every point equals the center.
        double scale = 1e-6;
        for (double[] point : points) {
            if (point != null) {
                // Example: offsets of 0.002 in lat and 0.001 in lng give a scale of 0.002, so the
                // farthest point lands on the edge.
                scale = Math.max(scale, Math.max(Math.abs(point[0] - center[0]), Math.abs(point[1] - center[1])));
            }
        }
        // Radius in pixels less an 8 px margin, so 6 px dots on the edge stay inside.
        float half = Math.min(getWidth(), getHeight()) / 2f - 8;
        for (int i = 0; i < points.length; i++) {
            if (points[i] != null) {
                paint.setColor(COLORS[i]);
                // Longitude moves right and latitude moves up, hence the subtraction on y.
                canvas.drawCircle(getWidth() / 2f + (float) ((points[i][1] - center[1]) / scale) * half,
                        getHeight() / 2f - (float) ((points[i][0] - center[0]) / scale) * half, 6, paint);
            }
        }
    }
}
