/*
 * Draws the normal text and then a diagonal line from the bottom-left corner to the top-right
 * corner, 5 px thick and in the text's current colour.
 */
package com.peldadex.lotus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineView extends AppCompatTextView {

    private Paint mLinePaint;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int currentTextColor = getCurrentTextColor();
        // The paint colour is read on each draw, so the line follows any change in text colour or
        // state.
        mLinePaint.setColor(currentTextColor);
        canvas.drawLine(0, height, width, 0, mLinePaint);
    }
}
