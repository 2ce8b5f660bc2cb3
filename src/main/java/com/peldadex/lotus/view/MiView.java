/*
 * Draws a card that can be peeled back from a corner or an edge, and opened once the drag goes far
 * enough. A touch-down picks one of eight fold styles from where the finger lands. Each move goes
 * through setTouchPoint, which pins the touch point to a diagonal or edge line for that style. It
 * then derives the two fold pivots in calcPointsXY and triggers a redraw. onDraw draws the back
 * image clipped to the unfolded region and the front image clipped to the fold strip, or the whole
 * front once hasOpen is set. touchPoint, edgePoint, sidePoint, cornerPoint and style are shared
 * state, written by the touch path and read by every drawing method.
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

/**
 * 仿折纸效果
 * */
public class MiView extends View {

  /**
   * onTouchEvent picks one of these styles. Later code tests them by equality, by contains("TOP")
   * or contains("LOWER"), and by string length.
   */
  public static final String STYLE_TOP_RIGHT = "STYLE_TOP_RIGHT";
  public static final String STYLE_LOWER_RIGHT = "STYLE_LOWER_RIGHT";
  public static final String STYLE_TOP_LEFT = "STYLE_TOP_LEFT";
  public static final String STYLE_LOWER_LEFT = "STYLE_LOWER_LEFT";
  public static final String STYLE_RIGHT = "STYLE_RIGHT";
  public static final String STYLE_LEFT = "STYLE_LEFT";
  public static final String STYLE_LOWER = "STYLE_LOWER";
  public static final String STYLE_TOP = "STYLE_TOP";

  /**
   * Empty until the first ACTION_DOWN. calcPointsXY, getPathC and drawPathCContent all read this
   * field rather than a parameter.
   */
  public String style = "";
  public boolean hasOpen = false; // 判定卡片是否已经完全翻转
  private int defaultWidth; //默认宽
  private int defaultHeight; //默认高
  private int viewWidth;
  private int viewHeight;

  private Path pathFold; //折叠区域（三角形）
  private Path pathCard; //卡片区域（路径A）
  private Paint fingerPaint; //手指画笔
  private Paint paintWhite;
  private Bitmap bitmapCard; // 卡片图片
  private Bitmap bitmapCardBack; // 背面图片
  private Bitmap bitmapFinger; // 手指图片1
  private Bitmap bitmapFinger2; // 手指图片2

  private MyPoint touchPoint; // 触摸点
  private MyPoint edgePoint; // 纵向边缘支点
  private MyPoint sidePoint; // 横向边缘支点
  /**
   * setTouchPoint always sets this to one of the four view corners, even for the single-edge
   * styles, and onDraw chooses the cut-out path from it.
   */
  private MyPoint cornerPoint; // 平面四个角的点
  /**
   * Pixels by which the touch vertex of region A is pushed toward the lifted corner, for example
   * (touch.x - 8, touch.y - 8) for the top-left corner.
   */
  private int inset = 8;

  public OpenListener openListener;
  private int cardResId;

  public interface OpenListener {
    void onOpen();
  }

  public MiView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * 重置
   * */
  public void reset() {
    hasOpen = false;
    setDefaultPath();
    postInvalidate();
  }

  /**
   * 设置卡片
   * */
  public void setCardResId(int cardResId) {
    this.cardResId = cardResId;
    // The decoded bitmap is a mutable copy, so the two finger images can be painted straight onto
    // it at fixed rectangles before redrawing.
    bitmapCard = getBitmap(getContext(), cardResId, 867, 581);
    Canvas canvas = new Canvas(bitmapCard);
    Rect rect = new Rect(0, 0, 35,50);
    canvas.drawBitmap(bitmapFinger, null, rect, null);
    Rect rect2 = new Rect(150, 240, 190, 290);
    canvas.drawBitmap(bitmapFinger2, null, rect2, null);
    postInvalidate();
  }

  private void init(Context context, AttributeSet attrs) {
    // Both the defaults and the live size start at 867x581. onMeasure may replace viewWidth and
    // viewHeight later, but the bitmaps keep the sizes loaded here.
    defaultWidth = viewWidth = 867;
    defaultHeight = viewHeight = 581;
    cardResId = R.mipmap.h_9;
    bitmapCardBack = getBitmap(context, R.mipmap.bg, 867, 581);
    bitmapCard = getBitmap(context, cardResId, viewWidth, viewHeight);

    bitmapFinger = getBitmap(getContext(), R.mipmap.finger, 100, 150);
    bitmapFinger2 = getBitmap(getContext(), R.mipmap.finger2, 100, 150);

    touchPoint = new MyPoint();
    edgePoint = new MyPoint();
    sidePoint = new MyPoint();
    cornerPoint = new MyPoint();
    // Runs while style is still empty, so both pivots take the corner's coordinates.
    calcPointsXY(touchPoint, cornerPoint);

    pathCard = new Path();
    pathFold = new Path();
    paintWhite = new Paint();
    paintWhite.setColor(Color.WHITE);
    fingerPaint = new Paint();
    fingerPaint.setColor(Color.DKGRAY);
  }

  // 已知触摸点和平面角的坐标，得到纵向支点和横向支点的坐标
  private void calcPointsXY(MyPoint touch, MyPoint corner) {
    // 计算纵向支点坐标
    edgePoint.x = touch.x;
    // Only STYLE_TOP and STYLE_LOWER move the vertical pivot off the corner row. Example:
    // STYLE_LOWER with height 581 and touch.y 381 gives edgePoint.y = 381 + 100 = 481, halfway
    // down to the bottom edge.
    if (style.equals(STYLE_TOP)) {
      edgePoint.y = touch.y / 2;
    } else if (style.equals(STYLE_LOWER)) {
      edgePoint.y = touch.y + (viewHeight - touch.y) / 2;
    } else {
      edgePoint.y = corner.y;
    }
    // 计算横向支点坐标
    if (style.equals(STYLE_LEFT)) {
      // Only STYLE_LEFT and STYLE_RIGHT move the horizontal pivot off the corner column. Example:
      // STYLE_RIGHT with width 867 and touch.x 467 gives sidePoint.x = 467 + 200 = 667.
      sidePoint.x = touch.x / 2;
    } else if (style.equals(STYLE_RIGHT)) {
      sidePoint.x = touch.x + (viewWidth - touch.x) / 2;
    } else {
      sidePoint.x = corner.x;
    }
    sidePoint.y = touch.y;
  }

  public int getViewWidth() {
    return viewWidth;
  }

  public int getViewHeight() {
    return viewHeight;
  }

  // 恢复路径
  public void setDefaultPath() {
    // (-1, -1) is the sentinel that onDraw reads as "not touched" and draws the flat card for.
    touchPoint.x = -1;
    touchPoint.y = -1;
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The open state takes priority over any touch state. The unfolded card is drawn only when
    // hasOpen is false and the sentinel is set.
    if (hasOpen) {
      drawFullCardContent(canvas, getPathDefault());
    } else if (touchPoint.x == -1 && touchPoint.y == -1) { // 初始状态(未触摸)
      drawPathAContent(canvas, getPathDefault());
    } else {
      // The single-edge styles reuse these corner branches: STYLE_RIGHT uses top-right, STYLE_LEFT
      // and STYLE_TOP use top-left, and STYLE_LOWER uses lower-left.
      if (cornerPoint.x == viewWidth && cornerPoint.y == 0) { //TOP_RIGHT
        drawPathAContent(canvas, getPathAFromTopRight());
        drawPathCContent(canvas);
      } else if (cornerPoint.x == viewWidth && cornerPoint.y == viewHeight) { //LOWER_RIGHT
        drawPathAContent(canvas, getPathAFromLowerRight());
        drawPathCContent(canvas);
      } else if (cornerPoint.x == 0 && cornerPoint.y == 0) { //TOP_LEFT
        drawPathAContent(canvas, getPathAFromTopLeft());
        drawPathCContent(canvas);
      } else if (cornerPoint.x == 0 && cornerPoint.y == viewHeight) { //LOWER_LEFT
        drawPathAContent(canvas, getPathAFromLowerLeft());
        drawPathCContent(canvas);
      }
    }
  }

  public void directOpen() {
    // Opens without calling the listener, then drops the listener so that a later openCard does
    // not notify it.
    hasOpen = true;
    postInvalidate();
    openListener = null;
  }

  public void openCard() {
    // Calls the listener on every call. onTouchEvent stops calling in once hasOpen is true, so
    // dragging notifies once.
    hasOpen = true;
    postInvalidate();
    if (openListener != null) {
      openListener.onOpen();
    }
  }

  public void setOnOpenListener(OpenListener openListener) {
    this.openListener = openListener;
  }

  // 设置触摸点的坐标，计算支点
  public void setTouchPoint(float x, float y, String style, boolean open) {
    // The style parameter picks the corner and the threshold here. calcPointsXY and the draw
    // methods read the style field instead, and onTouchEvent passes that same field.
    touchPoint.x = x;
    touchPoint.y = y;
    switch (style) {
      case STYLE_LOWER_RIGHT:
        cornerPoint.x = viewWidth;
        cornerPoint.y = viewHeight;
        // Corner styles slide the touch point along a 45° line through the corner. Example at
        // 867x581: x = 700 gives y = 581 - 167 = 414, so edgePoint becomes (700, 581) and
        // sidePoint becomes (867, 414).
        touchPoint.y = viewHeight - (viewWidth - touchPoint.x);
        break;
      case STYLE_TOP_RIGHT:
        cornerPoint.x = viewWidth;
        cornerPoint.y = 0;
        touchPoint.y = viewWidth - touchPoint.x;
        break;
      case STYLE_LOWER_LEFT:
        cornerPoint.x = 0;
        cornerPoint.y = viewHeight;
        touchPoint.y = viewHeight - touchPoint.x;
        break;
      case STYLE_TOP_LEFT:
        cornerPoint.x = 0;
        cornerPoint.y = 0;
        touchPoint.y = touchPoint.x;
        break;
      // Edge styles pin one coordinate to the far side of the view and then borrow a corner so
      // that onDraw can reuse that corner's path.
      case STYLE_RIGHT:
        touchPoint.y = viewHeight;
        cornerPoint.x = viewWidth;
        cornerPoint.y = 0;
        break;
      case STYLE_LEFT:
        touchPoint.y = viewHeight;
        cornerPoint.x = 0;
        cornerPoint.y = 0;
        break;
      case STYLE_LOWER:
        touchPoint.x = viewWidth;
        cornerPoint.x = 0;
        cornerPoint.y = viewHeight;
        break;
      case STYLE_TOP:
        touchPoint.x = viewWidth;
        cornerPoint.x = 0;
        cornerPoint.y = 0;
        break;
    }
    // The card opens once the pinned point crosses the opposite side. For STYLE_TOP_RIGHT at
    // 867x581, y = 867 - x reaches 581 when x ≤ 286. The method returns before the pivots are
    // recomputed, and openCard has already requested the redraw.
    if (open) {
      if (style.contains("TOP")) {
        if (touchPoint.y >= viewHeight) {
          openCard();
          return;
        }
      } else if (style.contains("LOWER")) {
        if (touchPoint.y <= 0) {
          openCard();
          return;
        }
      } else if (style.equals(STYLE_LEFT)) {
        if (touchPoint.x >= viewWidth) {
          openCard();
          return;
        }
      } else if (style.equals(STYLE_RIGHT)) {
        if (touchPoint.x <= 0) {
          openCard();
          return;
        }
      }
    }
    // Reached on ACTION_DOWN (open is false) and on any move that stays short of the threshold.
    calcPointsXY(touchPoint, cornerPoint);
    postInvalidate();
  }

  // 触摸点位于左上角
  private Path getPathAFromTopLeft() {
    pathCard.reset();
    // touchPoint.y equals viewHeight in the STYLE_LEFT case, which pins the touch to the bottom
    // row. The pivot is then shifted left by 16 px.
    if (touchPoint.y == viewHeight) { //横向
      pathCard.lineTo(edgePoint.x - inset * 2, edgePoint.y);
    } else {
      pathCard.lineTo(edgePoint.x, edgePoint.y);
    }
    // Starting from the origin left by reset, the outline runs pivot → touch vertex → pivot before
    // tracing the rest of the card edge.
    pathCard.lineTo(touchPoint.x - inset, touchPoint.y - inset);
    // touchPoint.x equals viewWidth when STYLE_TOP pins the touch to the right edge. The side
    // pivot is then raised by 16 px.
    if (touchPoint.x == viewWidth) { //纵向
      pathCard.lineTo(sidePoint.x, sidePoint.y - inset * 2);
    } else {
      pathCard.lineTo(sidePoint.x, sidePoint.y);
    }
    pathCard.lineTo(0, viewHeight);
    pathCard.lineTo(viewWidth, viewHeight);
    pathCard.lineTo(viewWidth, 0);
    pathCard.lineTo(edgePoint.x, edgePoint.y);
    pathCard.close();
    return pathCard;
  }

  // 触摸点位于左下角
  private Path getPathAFromLowerLeft() {
    pathCard.reset();
    // Mirror of the top-left outline for the lower-left corner, with the touch vertex pushed 8 px
    // left and down. STYLE_LOWER pins x to viewWidth, which adds 16 px to the side pivot.
    pathCard.lineTo(edgePoint.x, edgePoint.y);
    pathCard.lineTo(touchPoint.x - inset, touchPoint.y + inset);
    if (touchPoint.x == viewWidth) { //纵向
      pathCard.lineTo(sidePoint.x, sidePoint.y + inset * 2);
    } else {
      pathCard.lineTo(sidePoint.x, sidePoint.y);
    }
    pathCard.lineTo(0, 0);
    pathCard.lineTo(viewWidth, 0);
    pathCard.lineTo(viewWidth, viewHeight);
    pathCard.lineTo(edgePoint.x, edgePoint.y);
    pathCard.close();
    return pathCard;
  }

  // 触摸点位于右上角
  private Path getPathAFromTopRight() {
    // Mirror of the top-left outline for the top-right corner. STYLE_RIGHT pins y to viewHeight,
    // which moves the vertical pivot 16 px right.
    pathCard.reset();
    if (touchPoint.y == viewHeight) { //横向
      pathCard.lineTo(edgePoint.x + inset * 2, edgePoint.y);
    } else {
      pathCard.lineTo(edgePoint.x, edgePoint.y);
    }
    pathCard.lineTo(touchPoint.x + inset, touchPoint.y - inset);
    pathCard.lineTo(sidePoint.x, sidePoint.y);
    pathCard.lineTo(viewWidth, viewHeight);
    pathCard.lineTo(0, viewHeight);
    pathCard.lineTo(0, 0);
    pathCard.lineTo(edgePoint.x, edgePoint.y);
    pathCard.close();
    return pathCard;
  }

  // 触摸点位于右下角
  private Path getPathAFromLowerRight() {
    // Mirror outline for the lower-right corner, with the touch vertex pushed 8 px right and down
    // and no edge-style adjustment.
    pathCard.reset();
    pathCard.lineTo(edgePoint.x, edgePoint.y);
    pathCard.lineTo(touchPoint.x + inset, touchPoint.y + inset);
    pathCard.lineTo(sidePoint.x, sidePoint.y);
    pathCard.lineTo(viewWidth, 0);
    pathCard.lineTo(0, 0);
    pathCard.lineTo(0, viewHeight);
    pathCard.lineTo(edgePoint.x, edgePoint.y);
    pathCard.close();
    return pathCard;
  }

  /**
   * 加载图片资源并转为可修改的位图
   * */
  public static Bitmap getBitmap(Context context, int resId, int width, int height) {
    // Setting inTargetDensity to the resource's own density with inScaled false decodes at the
    // stored pixel size, without screen-density scaling.
    BitmapFactory.Options option = new BitmapFactory.Options();
    TypedValue value = new TypedValue();
    // 读取资源的密度信息
    context.getResources().getValue(resId, value, true);
    // 设置Density
    option.inTargetDensity = value.density;
    option.inScaled = false;
    option.outWidth = width;
    option.outHeight = height;
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, option);
    // A mutable ARGB_8888 copy is needed because setCardResId wraps the result in a Canvas and
    // draws onto it.
    return bitmap.copy(Bitmap.Config.ARGB_8888, true);
  }

  //获得路径C
  private Path getPathC() {
    // Builds the fold region. Corner styles give the triangle edge → touch → side. Edge styles add
    // a fourth point on the far border, turning it into a full-length strip.
    pathFold.reset();
    //三角形三个点
    pathFold.moveTo(edgePoint.x, edgePoint.y);
    pathFold.lineTo(touchPoint.x, touchPoint.y);
    pathFold.lineTo(sidePoint.x, sidePoint.y);
    //长条形另外两个点
    if (style.equals(STYLE_TOP)) {
      pathFold.lineTo(0, edgePoint.y);
    } else if (style.equals(STYLE_LOWER)) {
      pathFold.lineTo(0, edgePoint.y);
    } else if (style.equals(STYLE_LEFT)) {
      pathFold.lineTo(sidePoint.x, 0);
    } else if (style.equals(STYLE_RIGHT)) {
      pathFold.lineTo(sidePoint.x, 0);
    }
    pathFold.lineTo(edgePoint.x, edgePoint.y);
    pathFold.close();
    return pathFold;
  }

  // 触摸
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    // Once opened, touches are consumed but ignored, so only reset can re-enable folding.
    if (hasOpen) {
      return true;
    }
    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // The view is split into thirds, and the middle column splits only at half height. At
        // 867x581 the bounds are 289/578 and 193/386, so a touch at (800, 100) gives
        // STYLE_TOP_RIGHT and one at (400, 500) gives STYLE_LOWER.
        float x = event.getX();
        float y = event.getY();
          //判断手指在九宫格中的位置
        if (x <= viewWidth / 3) {
          if (y < viewHeight / 3) {
            style = STYLE_TOP_LEFT;
          } else if (y > (viewHeight / 3) * 2) {
            style = STYLE_LOWER_LEFT;
          } else {
            style = STYLE_LEFT;
          }
        } else if (x > (viewWidth / 3) * 2) {
          if (y < viewHeight / 3) {
            style = STYLE_TOP_RIGHT;
          } else if (y > (viewHeight / 3) * 2) {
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
        setTouchPoint(x, y, style, false);
        break;
      case MotionEvent.ACTION_MOVE:
        setTouchPoint(event.getX(), event.getY(), style, true);
        break;
      case MotionEvent.ACTION_UP:
        // Lifting the finger before the threshold drops the fold and shows the flat card again.
        setDefaultPath();
        break;
    }
    // Returning true for every action, ACTION_DOWN included, keeps this view receiving the
    // following move and up events.
    return true;
  }

  private void drawPathCContent(Canvas canvas) {
    // 翻转
    Matrix matrix = new Matrix();
    // Length 11 or less matches only the four single-edge styles (and the empty initial style), so
    // corner styles skip the 90° rotation.
    if (style.length() <= 11) { // 横向
      matrix.postRotate(90);
    }
    // A 190x290 crop rotated becomes 290x190, and these factors scale it to about 867x581.
    // Unrotated, it becomes about 568x887.
    matrix.postScale(2.9896553f, 3.0578947f);
    Bitmap bitmap = Bitmap.createBitmap(bitmapCard, 0, 0, 190,
            290, matrix, false);

    canvas.save();
    // Save and restore bracket the clip, so the fold clip does not leak into later draws.
    canvas.clipPath(getPathC());
    canvas.clipPath(getPathC(), Region.Op.INTERSECT);
    Matrix translateMatrix = new Matrix();
    // Each branch offsets the front image by distances taken from the touch point, so that the
    // part visible through the fold clip moves as the drag goes on.
    if (style.equals(STYLE_TOP)) {
      translateMatrix.setTranslate(0, -(viewHeight - touchPoint.y));
    } else if (style.equals(STYLE_LOWER)) {
      translateMatrix.setTranslate(0, touchPoint.y);
    } else if (style.equals(STYLE_LEFT)) {
      translateMatrix.setTranslate(-(viewWidth - touchPoint.x), 0);
    } else if (style.equals(STYLE_RIGHT)) {
      translateMatrix.setTranslate(touchPoint.x, 0);
    } else if (cornerPoint.x == viewWidth && cornerPoint.y == viewHeight) {
      translateMatrix.setTranslate(touchPoint.x, touchPoint.y);
    } else if (cornerPoint.x == 0 && cornerPoint.y == viewHeight) {
      translateMatrix.setTranslate(-(viewHeight - touchPoint.x) + 15, touchPoint.y);
    } else if (cornerPoint.x == 0 && cornerPoint.y == 0) {
      translateMatrix.setTranslate(-(viewHeight - touchPoint.x) + 15, -(viewWidth - touchPoint.y) - 20);
    } else if (cornerPoint.x == viewWidth && cornerPoint.y == 0) {
      translateMatrix.setTranslate(touchPoint.x, -(viewWidth - touchPoint.y) - 20);
    }

    canvas.drawBitmap(bitmap, translateMatrix, null);
    canvas.restore();
  }

  //绘制A路径的内容
  private void drawPathAContent(Canvas canvas, Path path) {
    // Clipping to region A leaves the fold area uncovered for drawPathCContent, which onDraw calls
    // next.
    canvas.save();
    canvas.clipPath(path);

    Matrix matrix = new Matrix();
    // A new scaled copy of the back image is made on every frame.
    matrix.postScale(2.9896553f, 3.0578947f);
    //原始背面图
    Bitmap bmp = Bitmap.createBitmap(bitmapCardBack, 0, 0,
            bitmapCardBack.getWidth(), bitmapCardBack.getHeight(), matrix, true);
    canvas.drawBitmap(bmp, 0, 0, null);
    canvas.restore();
  }

  // 绘制全屏内容（翻转90度）
  private void drawFullCardContent(Canvas canvas, Path path) {
    Matrix matrix = new Matrix();
    matrix.postRotate(90);
    matrix.postScale(2.9896553f, 3.0578947f);
    // Reloads the card on every draw, so bitmapCard loses the finger images painted by
    // setCardResId and the opened view shows none.
    bitmapCard = getBitmap(getContext(), cardResId, viewWidth, viewHeight);
    Bitmap bmp = Bitmap.createBitmap(bitmapCard,
            0, 0, bitmapCard.getWidth(),
            bitmapCard.getHeight(), matrix, true);
    canvas.save();
    canvas.clipPath(path);
    canvas.drawBitmap(bmp, 0, 0, null);
    canvas.restore();
  }

  // 获得默认路径（全部路径）
  private Path getPathDefault() {
    // reset leaves the start at the origin, so these three lines close a rectangle covering the
    // whole view.
    pathCard.reset();
    pathCard.lineTo(0, viewHeight);
    pathCard.lineTo(viewWidth, viewHeight);
    pathCard.lineTo(viewWidth, 0);
    pathCard.close();
    return pathCard;
  }

  // 设置控件大小
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Measuring also clears the touch state below, so any layout pass drops an in-progress fold.
    int height = measureSize(defaultHeight, heightMeasureSpec);
    int width = measureSize(defaultWidth, widthMeasureSpec);
    setMeasuredDimension(width, height);
    viewWidth = width;
    viewHeight = height;
    touchPoint.x = -1;
    touchPoint.y = -1;
  }

  private int measureSize(int defaultSize, int measureSpec) {
    // EXACTLY uses the given size, AT_MOST caps the default (for example min(867, 720) = 720), and
    // UNSPECIFIED keeps the default.
    int result = defaultSize;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    if (specMode == MeasureSpec.EXACTLY) {
      result = specSize;
    } else if (specMode == MeasureSpec.AT_MOST) {
      result = Math.min(result, specSize);
    }
    return result;
  }
}
