/*
 * A card drawn face-down that the user peels from a corner or an edge by dragging, and that shows
 * its face once dragged far enough. A touch-down picks a style from the ninth or half of the view
 * the finger lands in. setTouchPoint then places the fold tip pointA and the fixed cornerPoint,
 * and calcPointsXY derives the fold's edge points. onDraw clips the shared pathA to paint the back
 * image and clips pathC to paint the lifted flap from the face image. Setting hasOpen switches
 * drawing to the whole face and stops touch handling until reset clears it.
 */
package com.peldadex.lotus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.peldadex.lotus.R;
import com.peldadex.lotus.model.MyPoint;

public class Mi3View extends View {

    /**
     * Resource id of the face image; drawFullCardContent decodes it again on every open draw.
     */
    private int cardResId;

    /**
     * Fallback size that measureSize uses when the parent gives no exact size, or a larger one
     * than this.
     */
    private int defaultWidth;
    private int defaultHeight;

    /**
     * Start at the defaults and are replaced in onMeasure; every path, zone and open-threshold
     * calculation reads these.
     */
    private int viewWidth;
    private int viewHeight;

    private Path pathA;
    private Path pathC;

    /**
     * Fixed corner the peel hinges on; onDraw matches its exact coordinates against the four view
     * corners to choose a path builder, so edge styles reuse corner builders (TOP and LEFT use
     * top-left, LOWER lower-left, RIGHT top-right).
     */
    private MyPoint cornerPoint;
    /**
     * Fold tip that follows the finger; (-1, -1) marks the untouched state, which onDraw draws as
     * a plain back.
     */
    private MyPoint pointA;
    /**
     * pointB sits on the vertical through pointA and pointC on the horizontal through it;
     * calcPointsXY fills both.
     */
    private MyPoint pointB;
    private MyPoint pointC;

    private Paint fingerPaint;

    private Bitmap bitmapCard;
    private Bitmap bitmapFinger;
    private Bitmap bitmapFinger2;
    private Bitmap bitmapCardBack;

    /**
     * While true, onDraw paints only the face and onTouchEvent ignores input.
     */
    public boolean hasOpen = false;
    /**
     * Pixel nudge applied to pathA vertices near the fold tip, doubled where the tip is pinned to
     * a view edge.
     */
    private int offset = 8;

    /**
     * Empty until the first touch-down; the empty value makes calcPointsXY take its corner-style
     * branches.
     */
    public String style = "";

    public Mi3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Corner styles move the tip along a 45-degree diagonal; the edge styles below pin one
     * coordinate of the tip so the fold spans the whole view.
     */
    public static final String STYLE_LOWER_LEFT = "STYLE_LOWER_LEFT";
    public static final String STYLE_TOP_LEFT = "STYLE_TOP_LEFT";
    public static final String STYLE_LOWER_RIGHT = "STYLE_LOWER_RIGHT";
    public static final String STYLE_TOP_RIGHT = "STYLE_TOP_RIGHT";

    public static final String STYLE_TOP = "STYLE_TOP";
    public static final String STYLE_LOWER = "STYLE_LOWER";
    public static final String STYLE_LEFT = "STYLE_LEFT";
    public static final String STYLE_RIGHT = "STYLE_RIGHT";

    /**
     * Returns to the untouched back; postInvalidate lets this be called from any thread.
     */
    public void reset() {
        hasOpen = false;
        setDefaultPath();
        postInvalidate();
    }

    /**
     * Decodes the new face and paints two finger images onto it at fixed pixel rectangles.
     * drawFullCardContent later replaces bitmapCard with a fresh decode, so the overlays show only
     * on the flap until the card opens.
     */
    public void setCardResId(int resId) {
        cardResId = resId;
        bitmapCard = getBitmap(getContext(), cardResId, viewWidth, viewHeight);
        // Drawing into bitmapCard needs a mutable bitmap, which getBitmap provides by copying.
        Canvas canvas = new Canvas(bitmapCard);

        canvas.drawBitmap(
                bitmapFinger,
                null,
                new Rect(0, 0, 35, 50),
                null
        );
        canvas.drawBitmap(
                bitmapFinger2,
                null,
                new Rect(150, 240, 190, 290),
                null
        );

        postInvalidate();
    }

    /**
     * Decodes every bitmap once at construction; later size changes from onMeasure do not redecode
     * them.
     */
    private void init(Context context, AttributeSet attrs) {
        defaultWidth = 581;
        defaultHeight = 867;
        viewWidth = 581;
        viewHeight = 867;

        cardResId = R.mipmap.h_9;

        bitmapCardBack = getBitmap(context, R.mipmap.bg, 581, 867);
        bitmapCard = getBitmap(context, cardResId, viewWidth, viewHeight);
        bitmapFinger = getBitmap(getContext(), R.mipmap.finger, 100, 150);
        bitmapFinger2 = getBitmap(getContext(), R.mipmap.finger2, 100, 150);

        pointA = new MyPoint();
        pointB = new MyPoint();
        pointC = new MyPoint();

        cornerPoint = new MyPoint();

        calcPointsXY(pointA, cornerPoint);

        pathA = new Path();
        pathC = new Path();

        fingerPaint = new Paint();
        fingerPaint.setColor(Color.DKGRAY);
    }

    /**
     * Example, TOP style: pointA.y = 400 gives pointB.y = 200, halfway to the top edge. LOWER with
     * viewHeight 867 and pointA.y = 467 gives 467 + 200 = 667. For corner styles B = (A.x,
     * corner.y) and C = (corner.x, A.y), so B, A and C with the corner form a square flap.
     */
    private void calcPointsXY(MyPoint a, MyPoint c) {
        pointB.x = a.x;
        if (style.equals(STYLE_TOP)) {
            pointB.y = a.y / 2f;
        } else if (style.equals(STYLE_LOWER)) {
            pointB.y = a.y + (viewHeight - a.y) / 2f;
        } else {
            pointB.y = c.y;
        }

        if (style.equals(STYLE_LEFT)) {
            pointC.x = a.x / 2f;
        } else if (style.equals(STYLE_RIGHT)) {
            pointC.x = a.x + (viewWidth - a.x) / 2f;
        } else {
            pointC.x = c.x;
        }
        pointC.y = a.y;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setDefaultPath() {
        pointA.x = -1;
        pointA.y = -1;

        postInvalidate();
    }

    /**
     * Checked in order: open face, untouched back, then the builder for the active corner. If
     * cornerPoint matches no corner, nothing is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasOpen) {
            drawFullCardContent(canvas, getPathDefault());
        } else {
            if ((pointA.x == -1 && pointA.y == -1)) {
                drawPathAContent(canvas, getPathDefault());
            } else if (cornerPoint.x == viewWidth && cornerPoint.y == 0) {
                drawPathAContent(canvas, getPathAFromTopRight());
                drawPathCContent(canvas);
            } else if (cornerPoint.x == viewWidth && cornerPoint.y == viewHeight) {
                drawPathAContent(canvas, getPathAFromLowerRight());
                drawPathCContent(canvas);
            } else if (cornerPoint.x == 0 && cornerPoint.y == 0) {
                drawPathAContent(canvas, getPathAFromTopLeft());
                drawPathCContent(canvas);
            } else if (cornerPoint.x == 0 && cornerPoint.y == viewHeight) {
                drawPathAContent(canvas, getPathAFromLowerLeft());
                drawPathCContent(canvas);
            }
        }
    }

    /**
     * Opens without notifying and drops the listener, so a later drag-open after reset fires no
     * callback.
     */
    public void directOpen() {
        hasOpen = true;
        postInvalidate();
        openListener = null;
    }

    /**
     * The callback runs right away, before the requested redraw happens.
     */
    public void openCard() {
        hasOpen = true;
        postInvalidate();
        if (openListener != null)
            openListener.onOpen();
    }

    public OpenListener openListener;

    public void setOnOpenListener(OpenListener listener) {
        openListener = listener;
    }

    public interface OpenListener {
        public void onOpen();
    }

    /**
     * The style argument decides placement here, but calcPointsXY reads the style field, so both
     * must agree. Example, LOWER_RIGHT with width 581 and height 867: x = 481 gives pointA.y = 867
     * - (581 - 481) = 767.
     */
    public void setTouchPoint(float x, float y, String style, boolean calcOpen) {
        pointA.x = x;
        pointA.y = y;

        switch (style) {
            case STYLE_LOWER_LEFT:
                cornerPoint.x = 0;
                cornerPoint.y = viewHeight;
                pointA.y = viewHeight - pointA.x;
                break;
            case STYLE_LOWER_RIGHT:
                cornerPoint.x = viewWidth;
                cornerPoint.y = viewHeight;
                pointA.y = viewHeight - (viewWidth - pointA.x);
                break;
            case STYLE_TOP_LEFT:
                cornerPoint.x = 0;
                cornerPoint.y = 0;
                pointA.y = pointA.x;
                break;
            case STYLE_TOP_RIGHT:
                cornerPoint.x = viewWidth;
                cornerPoint.y = 0;
                pointA.y = viewWidth - pointA.x;
                break;
            case STYLE_TOP:
                cornerPoint.x = 0;
                cornerPoint.y = 0;
                pointA.x = viewWidth;
                break;
            case STYLE_LOWER:
                cornerPoint.x = 0;
                cornerPoint.y = viewHeight;
                pointA.x = viewWidth;
                break;
            case STYLE_LEFT:
                cornerPoint.x = 0;
                cornerPoint.y = 0;
                pointA.y = viewHeight;
                break;
            case STYLE_RIGHT:

                cornerPoint.x = viewWidth;
                cornerPoint.y = 0;
                pointA.y = viewHeight;
                break;
            default:
                break;
        }

        // Corner TOP styles open when A.y reaches viewWidth: for TOP_LEFT A.y = x, so at x >=
        // width; for TOP_RIGHT A.y = width - x, so at x <= 0. Corner LOWER styles open when x
        // leaves [0, width]. The early returns skip calcPointsXY, but hasOpen makes onDraw ignore
        // the stale points.
        if (calcOpen) {
            if (style.contains("TOP")) {
                if (style.equals(STYLE_TOP)) {
                    if (pointA.y >= viewHeight) {
                        openCard();
                        return;
                    }
                } else {
                    if (pointA.y >= viewWidth) {
                        openCard();
                        return;
                    }
                }
            } else if (style.contains("LOWER")) {
                if (style.equals(STYLE_LOWER)) {
                    if (pointA.y <= 0) {
                        openCard();
                        return;
                    }
                } else {
                    if (pointA.x <= 0 || pointA.x >= viewWidth) {
                        openCard();
                        return;
                    }
                }
            } else {
                if (style.equals(STYLE_LEFT)) {
                    if (pointA.x >= viewWidth) {
                        openCard();
                        return;
                    }
                } else if (style.equals(STYLE_RIGHT)) {
                    if (pointA.x <= 0) {
                        openCard();
                        return;
                    }
                }
            }
        }

        calcPointsXY(pointA, cornerPoint);
        postInvalidate();
    }

    /**
     * Reset leaves the path origin at (0, 0), so the outline runs from the top-left corner through
     * B, A and C and around the other three corners, covering everything except the flap.
     */
    private Path getPathAFromTopLeft() {
        pathA.reset();
        // With the LEFT edge style A.y is pinned to viewHeight, so B is pulled 16 pixels further
        // from the tip.
        if (pointA.y == viewHeight) {
            pathA.lineTo(pointB.x - offset * 2, pointB.y);
        } else {
            pathA.lineTo(pointB.x, pointB.y);
        }
        pathA.lineTo(pointA.x - offset, pointA.y - offset);
        if (pointA.x == viewWidth) {
            pathA.lineTo(pointC.x, pointC.y - offset * 2);
        } else {
            pathA.lineTo(pointC.x, pointC.y);
        }
        pathA.lineTo(0, viewHeight);
        pathA.lineTo(viewWidth, viewHeight);
        pathA.lineTo(viewWidth, 0);
        pathA.lineTo(pointB.x, pointB.y);
        pathA.close();
        return pathA;
    }

    /**
     * Mirror of the top-left outline; the tip is nudged downward, and the path goes round the top
     * corners instead.
     */
    private Path getPathAFromLowerLeft() {
        pathA.reset();

        pathA.lineTo(pointB.x, pointB.y);
        pathA.lineTo(pointA.x - offset, pointA.y + offset);
        if (pointA.x == viewWidth) {
            pathA.lineTo(pointC.x, pointC.y + offset * 2);
        } else {
            pathA.lineTo(pointC.x, pointC.y);
        }
        pathA.lineTo(0, 0);
        pathA.lineTo(viewWidth, 0);
        pathA.lineTo(viewWidth, viewHeight);
        pathA.lineTo(pointB.x, pointB.y);
        pathA.close();
        return pathA;
    }

    /**
     * The tip is nudged right (+offset) because the fold moves leftward from the right edge.
     */
    private Path getPathAFromTopRight() {
        pathA.reset();
        if (pointA.y == viewHeight) {
            pathA.lineTo(pointB.x + offset * 2, pointB.y);
        } else {
            pathA.lineTo(pointB.x, pointB.y);
        }
        pathA.lineTo(pointA.x + offset, pointA.y - offset);
        pathA.lineTo(pointC.x, pointC.y);

        pathA.lineTo(viewWidth, viewHeight);
        pathA.lineTo(0, viewHeight);
        pathA.lineTo(0, 0);
        pathA.lineTo(pointB.x, pointB.y);
        pathA.close();
        return pathA;
    }

    private Path getPathAFromLowerRight() {
        pathA.reset();

        pathA.lineTo(pointB.x, pointB.y);
        pathA.lineTo(pointA.x + offset, pointA.y + offset);
        pathA.lineTo(pointC.x, pointC.y);

        pathA.lineTo(viewWidth, 0);
        pathA.lineTo(0, 0);
        pathA.lineTo(0, viewHeight);

        pathA.lineTo(pointB.x, pointB.y);
        pathA.close();
        return pathA;
    }

    /**
     * createBitmap puts the transformed image at the new bitmap's origin, so the 90-degree
     * rotation about (0, 0) stays on screen. The rotated back is rebuilt on every frame.
     */
    private void drawPathAContent(Canvas canvas, Path path) {
        /**A区域绘制*/
        canvas.save();
        canvas.clipPath(path);//反面

        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        matrix.postScale(3.0578947f, 2.9896553f);
        Bitmap map = Bitmap.createBitmap(bitmapCardBack,
                0,
                0,
                bitmapCardBack.getWidth(),
                bitmapCardBack.getHeight(),
                matrix,
                true);

        canvas.drawBitmap(map, 0, 0, null);

        canvas.restore();
    }

    /**
     * Unlike the back, the face is scaled without rotation, and it is redecoded on each call.
     */
    private void drawFullCardContent(Canvas canvas, Path path) {
        Matrix matrix = new Matrix();
        matrix.postScale(3.0578947f, 2.9896553f);
        bitmapCard = getBitmap(getContext(), cardResId, viewWidth, viewHeight);
        Bitmap map = Bitmap.createBitmap(bitmapCard,
                0,
                0,
                bitmapCard.getWidth(),
                bitmapCard.getHeight(),
                matrix,
                true);

        canvas.save();
        canvas.clipPath(path);

        canvas.drawBitmap(map, 0, 0, null);

        canvas.restore();
    }

    /**
     * For corner styles the flap is triangle B-A-C. Edge styles add a fourth vertex so the strip
     * reaches the far side: (0, B.y) for TOP and LOWER, (C.x, 0) for LEFT and RIGHT.
     */
    private Path getPathC() {
        pathC.reset();
        pathC.moveTo(pointB.x, pointB.y);
        pathC.lineTo(pointA.x, pointA.y);
        pathC.lineTo(pointC.x, pointC.y);
        if (style.equals(STYLE_TOP)) {
            pathC.lineTo(0, pointB.y);
        } else if (style.equals(STYLE_LOWER)) {
            pathC.lineTo(0, pointB.y);
        } else if (style.equals(STYLE_LEFT)) {
            pathC.lineTo(pointC.x, 0);
        } else if (style.equals(STYLE_RIGHT)) {
            pathC.lineTo(pointC.x, 0);
        }
        pathC.lineTo(pointB.x, pointB.y);
        pathC.close();
        return pathC;
    }

    /**
     * Always returns true so the view keeps getting the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (hasOpen) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();

                // Integer division with width 581 and height 867 gives column bounds 193 and 386
                // and row bounds 289 and 578. A touch at (100, 700) becomes LOWER_LEFT; in the
                // middle column the split is at 433.
                if (x <= viewWidth / 3) {
                    if (y < viewHeight / 3) {
                        style = STYLE_TOP_LEFT;
                    } else if (y > viewHeight / 3 * 2) {
                        style = STYLE_LOWER_LEFT;
                    } else {
                        style = STYLE_LEFT;
                    }
                } else if (x > viewWidth / 3 * 2) {
                    if (y < viewHeight / 3) {
                        style = STYLE_TOP_RIGHT;
                    } else if (y > viewHeight / 3 * 2) {
                        style = STYLE_LOWER_RIGHT;
                    } else {
                        style = STYLE_RIGHT;
                    }
                } else {
                    if (y < viewHeight / 2) {
                        style = STYLE_TOP;
                    } else {
                        style = STYLE_LOWER;
                    }
                }

                // Touch-down places the tip without the open check.
                setTouchPoint(x, y, style, false);
                break;
            case MotionEvent.ACTION_MOVE:
                setTouchPoint(event.getX(), event.getY(), style, true);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger before the threshold snaps the peel back to the untouched
                // state.
                setDefaultPath();
                break;
        }

        return true;
    }

    private void drawPathCContent(Canvas canvas) {
        Matrix matrix = new Matrix();
        // Only corner style names are longer than 11 characters (STYLE_TOP_LEFT has 14,
        // STYLE_RIGHT has 11), so only corner peels rotate the face.
        if (style.length() > 11) {
            matrix.postRotate(90);
        }
        matrix.postScale(3.0578947f, 2.9896553f);
        Bitmap bitmap = Bitmap.createBitmap(bitmapCard,
                0,
                0,
                bitmapCard.getWidth(),
                bitmapCard.getHeight(),
                matrix,
                true);

        /**C区域绘制*/
        canvas.save();
        canvas.clipPath(getPathC());
        canvas.clipPath(getPathC(), Region.Op.INTERSECT);

        Matrix translateMatrix = new Matrix();

        // Edge styles shift the face along one axis with the fold tip: TOP with height 867 and A.y
        // = 600 shifts it up by 267.
        if (style.equals(STYLE_TOP)) {
            //上
            translateMatrix.setTranslate(0, -(viewHeight - pointA.y));
        } else if (style.equals(STYLE_LOWER)) {
            //下
            translateMatrix.setTranslate(0, pointA.y);
        } else if (style.equals(STYLE_LEFT)) {
            //左
            translateMatrix.setTranslate(-(viewWidth - pointA.x), 0);
        } else if (style.equals(STYLE_RIGHT)) {
            //右
            translateMatrix.setTranslate(pointA.x, 0);
        } else {
            if (cornerPoint.x == viewWidth && cornerPoint.y == viewHeight) {
                //右下
                translateMatrix.setTranslate(pointA.x, pointA.y);
            } else if (cornerPoint.x == 0 && cornerPoint.y == viewHeight) {
                //左下
                translateMatrix.setTranslate(-(viewHeight - pointA.x) - 20, pointA.y);
                canvas.drawBitmap(bitmap, translateMatrix, null);
                canvas.restore();
                return;
            } else if (cornerPoint.x == 0 && cornerPoint.y == 0) {
                //左上
                translateMatrix.setTranslate(-(viewHeight - pointA.x) - 20, -(viewWidth - pointA.y) + 15);
            } else if (cornerPoint.x == viewWidth && cornerPoint.y == 0) {
                //右上
                translateMatrix.setTranslate(pointA.x, -(viewWidth - pointA.y) + 15);
            }
        }
        canvas.drawBitmap(bitmap, translateMatrix, null);
        canvas.restore();
    }

    /**
     * Full-view rectangle drawn from the implicit (0, 0) origin; it reuses pathA, so it must not
     * be held across another builder call.
     */
    private Path getPathDefault() {
        pathA.reset();
        pathA.lineTo(0, viewHeight);
        pathA.lineTo(viewWidth, viewHeight);
        pathA.lineTo(viewWidth, 0);
        pathA.close();
        return pathA;
    }

    /**
     * Each measure pass resets pointA to the untouched sentinel, which drops any peel in progress.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = measureSize(defaultHeight, heightMeasureSpec);
        int width = measureSize(defaultWidth, widthMeasureSpec);
        setMeasuredDimension(width, height);
        viewWidth = width;
        viewHeight = height;

        pointA.x = -1;
        pointA.y = -1;
    }

    /**
     * EXACTLY takes the spec, AT_MOST the smaller of the two (default 867 with at-most 700 gives
     * 700), and UNSPECIFIED keeps the default.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    /**
     * Returns a mutable ARGB_8888 copy so callers can draw on it. If decoding fails,
     * decodeResource returns null and the copy call throws.
     */
    public static Bitmap getBitmap(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //开始加载资源
        TypedValue value = new TypedValue();
        // getValue fills value with the resource's density. With inScaled false the decode then
        // keeps the source pixel size.
        context.getResources().getValue(resId, value, true);
        //给options设置密度
        options.inTargetDensity = value.density;
        options.inScaled = false;
        options.outWidth = width;
        options.outHeight = height;
        //获得bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
