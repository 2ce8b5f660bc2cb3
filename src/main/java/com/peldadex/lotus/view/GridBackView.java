/*
 * Draws the background grid lines for a road display: seven horizontal lines that mark six rows,
 * and vertical lines across the whole width. Cells are 36 px square, or 24 px with a thinner
 * stroke when the view is exactly 720 px wide.
 */
package com.peldadex.lotus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridBackView extends View {

    Paint paint;

    public GridBackView(Context context) {
        this(context, null);
    }

    public GridBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.LTGRAY);
        paint.setStrokeJoin(Paint.Join.ROUND);    // 设置笔刷的图形样式
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getMeasuredHeight();
        int width = getWidth();
        int wh = 36;
        if (width == 720) {
            wh = 24;
            paint.setStrokeWidth(2);
        }
        for (int i = 0; i < 7; i++) {
            canvas.drawLine(0, i * wh, width, i * wh, paint);
        }
        // Example: width 720 with wh 24 gives 720 / 24 + 1 = 31 vertical lines, from x = 0 to x =
        // 720.
        for (int i = 0; i < (width / wh + 1); i++) {
            canvas.drawLine(i * wh, 0, i * wh, height, paint);
        }
    }
}
