/*
 * Computes page-curl geometry from touch input and paints a turning page onto a Canvas: the flat
 * part of the current page, its darkened back face, the page beneath it, and gradient shadows
 * along the fold. A gesture runs onPress, then resolveDirection and onMove on each move (or
 * startAnimation for a scripted turn), then drawPage every frame, and getTurnDirection once the
 * finger lifts. These calls share touchPoint, dragPoint, downPoint and origin, the page corner the
 * curl folds from. The object must be built on the main thread.
 */
package com.nd.android.pandareader.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader.bookread.text.textpanel.PageBitmap;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;

public final class PageTurner
{
  /**
   * Rotation in degrees of the fold line, set in drawPage and used to line up the shadow gradients
   * with the fold.
   */
  private float angle;
  private int backgroundColor = 0x00000000;
  /**
   * Points on the horizontal page edge through origin, all with y equal to origin.y; verticalFold
   * holds the matching points on the vertical edge, all with x equal to origin.x.
   */
  private PageCorners horizontalFold = new PageCorners();
  /**
   * Set from clampTouchPoint; when true drawPage folds along a straight vertical line instead of
   * curling a corner.
   */
  private boolean isCurling;
  private boolean isRightSide;
  private float cornerDistance;
  /**
   * 0 moves origin on every move, 1 is set by startAnimation and freezes origin, 2 picks origin
   * only on the first move, which then sets modeLocked.
   */
  private int mode;
  private boolean modeLocked = false;
  private PageSize screenSize = new PageSize(320, 480);
  /**
   * Diagonal of the content area, used to size the shadow gradient rectangles so they span the
   * whole fold.
   */
  private float screenDiagonal;
  private PageCorners verticalFold = new PageCorners();
  private boolean directionLocked; // 方向是否已经锁定
  private int direction = 0; // 翻页方向
  private boolean skipBitmap; // 是否跳过绘制背面图像

  private PointF origin = new PointF(); // 翻页的起始边缘点
  private PointF midPoint = new PointF(); // 拖动点与起始点的中点

  // 当前触摸点
  private PointF touchPoint = new PointF(0, 0);

  // 实际绘制使用的拖动点
  private PointF dragPoint = new PointF(0.01F, 0.01F);

  /**
   * Filled by startAnimation; getTurnDirection measures the drag distance from here.
   */
  private PointF downPoint = new PointF(0, 0);

  // 右上角
  private PointF topRight = new PointF(0.0F, 0.0F);
  // 右下角
  private PointF bottomRight = new PointF(0.0F, 0.0F);
  /**
   * Corners of the strip used when isCurling: curveStart and curveEnd lie on the fold at
   * dragPoint.x, and topCurveEnd and bottomCurveEnd sit 40% of the way from there to the right
   * edge.
   */
  private PointF topCurveEnd = new PointF(0.0F, 0.0F);
  private PointF bottomCurveEnd = new PointF(0.0F, 0.0F);
  private PointF curveStart = new PointF(0.0F, 0.0F);
  private PointF curveEnd = new PointF(0.0F, 0.0F);

  // 所有的绘图，都用这个画笔
  private Paint paint;

  private View pageView;

  public PageTurner(int width, int height)
  {

    if (!ReaderUtils.isMainThread())
    {
      throw new RuntimeException("PageTurnner need to running in main thread!");
    }

    setScreenSize(width, height);

    // One shared paint; drawPage swaps its color filter for the back face and then puts the old
    // filter back.
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(0.0f);
  }

  // 按下时，或未锁定方向时首次有位移的移动，才确定翻页方向。
  public final int resolveDirection(float x, int autoUpAction)
  {
    // 判断方向
    float moveWidth = touchPoint.x - x;

    // moveWidth is positive when the finger moved left. Example with width 320: on ACTION_DOWN at
    // x=100 with touchPoint.x also 100, moveWidth is 0, so a non-negative pageBorder and x below
    // 160 give direction 1; a later move left past pageBorder, before the lock, gives 2.
    if (autoUpAction == MotionEvent.ACTION_DOWN
        || (!directionLocked && autoUpAction == MotionEvent.ACTION_MOVE && moveWidth != 0))
    {
      // 判断方向
      if (moveWidth < -PageCurlUtils.pageBorder || (moveWidth <= PageCurlUtils.pageBorder && x < screenSize.width / 2))
      {
        direction = 1; // 前翻
      }
      else
      {
        direction = 2; // 后翻
      }
      // Only a move locks the direction; a press leaves it open so the first real move can still
      // overrule it.
      directionLocked = autoUpAction == MotionEvent.ACTION_MOVE;
    }
    return direction;
  }

  public final PointF getDownPoint()
  {
    return downPoint;
  }

  public final void onMove(float x, float y, boolean forward)
  {

    // Updates dragPoint and touchPoint from the new position; the result chooses between the
    // corner curl and the straight fold.
    isCurling = PageCurlUtils.clampTouchPoint(screenSize, dragPoint, touchPoint, x, y, forward);
    // When forward is false the folded flap shows only the back colour, not the mirrored page.
    skipBitmap = !forward;

    // In mode 0 the curl corner follows every move; in mode 2 it is picked on the first move and
    // stays locked until onPress or startAnimation clears modeLocked.
    if (mode == 0 || !modeLocked && mode == 2)
    {
      PageCurlUtils.setEdgePoint(origin, touchPoint, dragPoint, screenSize);
      isRightSide = PageCurlUtils.isCornerTouch(screenSize, origin);
      modeLocked = mode == 2;
    }
  }

  public final void setMode(int _mode)
  {
    this.mode = _mode;
  }

  /**
   * Only the content width excludes the reserved box; landscape is judged on the full width.
   * Example: 480x320 with a box right edge of 20 gives a 460x320 content area, landscape, with a
   * diagonal of about 560.4.
   */
  public final void setScreenSize(int width, int height)
  {
    // 内容区宽度，除去右侧预留区
    screenSize.width = width - PageCurlUtils.getBoxRect().right;
    screenSize.height = height;

    screenSize.isLandscape = width > height;
    screenDiagonal = (float) Math.hypot(screenSize.width, screenSize.height);
  }

  public final void drawPage(Canvas canvas, PageBitmap forebitmap, PageBitmap backbitmap, int edgeDragType)
  {
	if (screenSize.isLandscape) {
		canvas.restore(); // 横屏时先复位画布，与末尾的restore成对
	}
	
    // Balanced by the restore at the end of drawPage.
    canvas.save();

    // 背景色
    canvas.drawColor(backgroundColor);

    // For turn types 1 and 65 the drag point is derived again from touchPoint before the geometry
    // is built.
    if (edgeDragType == 1 || edgeDragType == 65) {
    	PointF p = PageCurlUtils.computeTouchPoint(screenSize, touchPoint, dragPoint);
    	dragPoint.x = p.x;
    	dragPoint.y = p.y;
	}
    // 翻页折角的调整
    PageCurlUtils.adjustFoldPoint(dragPoint, origin);

    // midPoint is the centre of the segment from origin to dragPoint; the fold line is its
    // perpendicular bisector.
    midPoint.x = (dragPoint.x + origin.x) * 0.5f;
    midPoint.y = (dragPoint.y + origin.y) * 0.5f;

    // 分别做两边的水平对称线和垂直对称线
    horizontalFold.cornerMid.x = midPoint.x - (origin.y - midPoint.y) * (origin.y - midPoint.y) / (origin.x - midPoint.x);
    horizontalFold.cornerMid.y = origin.y;

    verticalFold.cornerMid.x = origin.x;
    verticalFold.cornerMid.y = midPoint.y - (origin.x - midPoint.x) * (origin.x - midPoint.x) / (origin.y - midPoint.y);

    // The edge curve starts half the cornerMid-to-origin distance beyond cornerMid; in the example
    // above, 233.3 - 86.7*0.5 = 190.
    horizontalFold.cornerTop.x = horizontalFold.cornerMid.x - (origin.x - horizontalFold.cornerMid.x) * 0.5F;
    horizontalFold.cornerTop.y = origin.y;

    // 折叠起点超出页面时，按比例收回拖动点后重新计算
    if (dragPoint.x > 0 && dragPoint.x < screenSize.width)
    {
      // Pulls dragPoint toward origin so that cornerTop lands back within the page width. Example:
      // width 320, origin.x 320, drag.x 40 (fPre 280), cornerTop.x -80 becomes 400, fw0 =
      // 320*280/400 = 224, new drag.x 96; the y offset shrinks by the same 224/280 before the fold
      // points are recomputed.
      if (horizontalFold.cornerTop.x < 0 || horizontalFold.cornerTop.x > screenSize.width)
      {
        if (horizontalFold.cornerTop.x < 0)
        {
          horizontalFold.cornerTop.x = screenSize.width - horizontalFold.cornerTop.x;
        }

        float fPre = Math.abs(origin.x - dragPoint.x);
        float fw0 = screenSize.width * fPre / horizontalFold.cornerTop.x;
        dragPoint.x = Math.abs(origin.x - fw0);
        // 相似三角形，按同一比例调整y坐标
        float fTan = Math.abs(origin.x - dragPoint.x) * (Math.abs(origin.y - dragPoint.y)) / fPre;
        dragPoint.y = Math.abs(origin.y - fTan);

        midPoint.x = (dragPoint.x + origin.x) * 0.5f;
        midPoint.y = (dragPoint.y + origin.y) * 0.5f;

        // 分别做两边的水平对称线和垂直对称线
        horizontalFold.cornerMid.x = midPoint.x - (origin.y - midPoint.y) * (origin.y - midPoint.y) / (origin.x - midPoint.x);
        horizontalFold.cornerMid.y = origin.y;

        verticalFold.cornerMid.x = origin.x;
        verticalFold.cornerMid.y = midPoint.y - (origin.x - midPoint.x) * (origin.x - midPoint.x) / (origin.y - midPoint.y);

        horizontalFold.cornerTop.x = horizontalFold.cornerMid.x - (origin.x - horizontalFold.cornerMid.x) * 0.5F;
      }
    }

    // Distance from origin to dragPoint; it scales the fold shadow widths below.
    cornerDistance = (float) Math.hypot(dragPoint.x - origin.x, dragPoint.y - origin.y);

    // 折线的旋转角度
    angle = PageCurlUtils.angleDegrees(horizontalFold.cornerMid.x - origin.x, verticalFold.cornerMid.y - origin.y);

    if (isCurling)
    {
      // For the straight fold, the side comes from the turn type rather than from the corner
      // touched.
      isRightSide = (edgeDragType == 1 || edgeDragType == 66);

      topRight.x = screenSize.width;
      topRight.y = 0;
      bottomRight.x = topRight.x;
      bottomRight.y = screenSize.height;

      // With width 320 and drag.x 120, the strip's far edge is at 120 + 200*0.4 = 200.
      topCurveEnd.x = dragPoint.x + (screenSize.width - dragPoint.x) * 0.4F;
      topCurveEnd.y = 0;

      bottomCurveEnd.x = topCurveEnd.x;
      bottomCurveEnd.y = screenSize.height;

      curveStart.x = dragPoint.x;
      curveStart.y = 0;

      curveEnd.x = curveStart.x;
      curveEnd.y = screenSize.height;
    }
    else
    {
      // Curve start on the vertical edge, mirroring horizontalFold.cornerTop.
      verticalFold.cornerTop.x = origin.x;
      verticalFold.cornerTop.y = verticalFold.cornerMid.y - (origin.y - verticalFold.cornerMid.y) * 0.5F;

      // computeCurlIntersection fills cornerEnd for each edge from dragPoint, that edge's
      // cornerMid and both cornerTop points.
      PageCurlUtils.computeCurlIntersection(horizontalFold.cornerEnd, dragPoint, horizontalFold.cornerMid, horizontalFold.cornerTop, verticalFold.cornerTop);
      PageCurlUtils.computeCurlIntersection(verticalFold.cornerEnd, dragPoint, verticalFold.cornerMid, horizontalFold.cornerTop, verticalFold.cornerTop);

      // 贝塞尔曲线的顶点
      horizontalFold.cornerBottom.x = (horizontalFold.cornerTop.x + 2 * horizontalFold.cornerMid.x + horizontalFold.cornerEnd.x) * 0.25F;
      horizontalFold.cornerBottom.y = (2 * horizontalFold.cornerMid.y + horizontalFold.cornerTop.y + horizontalFold.cornerEnd.y) * 0.25F;

      verticalFold.cornerBottom.x = (verticalFold.cornerTop.x + 2 * verticalFold.cornerMid.x + verticalFold.cornerEnd.x) * 0.25F;
      verticalFold.cornerBottom.y = (2 * verticalFold.cornerMid.y + verticalFold.cornerTop.y + verticalFold.cornerEnd.y) * 0.25F;
    }

    Bitmap bitmapFore = null;
    Bitmap bitmapBack = null;

    // Types 1 and 65 swap the roles: backbitmap is the page that curls and forebitmap lies
    // underneath. Missing or recycled bitmaps stay null, and any other type leaves both null, so
    // only the background is drawn.
    if (edgeDragType == 1 || edgeDragType == 65)
    {
      if (forebitmap != null && forebitmap.getBitmap() != null && !forebitmap.getBitmap().isRecycled())
      {
        bitmapBack = forebitmap.getBitmap();
      }
      if (backbitmap != null && backbitmap.getBitmap() != null && !backbitmap.getBitmap().isRecycled())
      {
        bitmapFore = backbitmap.getBitmap();
      }
    }
    else
    {
      if (edgeDragType == 66 || edgeDragType == 2)
      {
        if (forebitmap != null && forebitmap.getBitmap() != null && !forebitmap.getBitmap().isRecycled())
          bitmapFore = forebitmap.getBitmap();
        if (backbitmap != null && backbitmap.getBitmap() != null && !backbitmap.getBitmap().isRecycled())
          bitmapBack = backbitmap.getBitmap();
      }
    }

    Bitmap brush = null;

    // When pageView is set, a snapshot of its drawing cache becomes brush, which composeBitmap
    // combines with each page bitmap.
    if( pageView != null ) {
	    pageView.setDrawingCacheEnabled( true );  
	    pageView.buildDrawingCache( true );  
	    Bitmap bm = pageView.getDrawingCache( true );
	    if( bm != null ) {
		    BitmapDrawable drawable = new BitmapDrawable( Bitmap.createBitmap( bm ) );
		    drawable.setTargetDensity( AppSettings.getInstance().getDensityDpi() );
		    brush = drawable.getBitmap();
	    }
	    pageView.setDrawingCacheEnabled( false );  
    }
    
    GradientDrawable tmpDrawable;
    Path p = null;
    if (bitmapFore != null)
    {
    	// p stays null unless this branch runs, so the lower page and the fold shadows are drawn
    	// only when a curling page exists.
    	Bitmap bm = PageCurlUtils.composeBitmap( screenSize,bitmapFore, brush );
        p = new Path();
      if (canvas != null && bm != null)
      {
        canvas.save();
        if (isCurling)
        {
          p = PageCurlUtils.createPolygonPath(curveEnd, bottomRight, topRight, curveStart);
        }
        else
        {
          p = PageCurlUtils.createCurlPath(horizontalFold, verticalFold, dragPoint, origin);
        }
        // XOR against the full clip leaves everything outside p, so the untouched part of the page
        // is drawn flat.
        canvas.clipPath(p, Region.Op.XOR);

        canvas.drawBitmap(bm, PageCurlUtils.createBoxMatrix(screenSize.isLandscape, canvas.getWidth()), paint);

        canvas.restore();
      }

      if (canvas != null && bm != null && p != null)
      {
        // The paint's current filter is kept so the darkening applies only to the back face.
        ColorFilter cf = paint.getColorFilter();
        paint.setColorFilter(PageCurlUtils.getDarkenFilter());

        canvas.save();
        if (isCurling)
        {
          // Back face of the straight fold: inside p and within the strip up to topCurveEnd.
          canvas.clipPath(p);
          canvas.clipPath(PageCurlUtils.createPolygonPath(curveEnd, bottomCurveEnd, topCurveEnd, curveStart), Region.Op.INTERSECT);

          if (!skipBitmap)
          {
            // The page is mirrored about the fold at curveStart, after being mapped through the
            // box matrix.
            Matrix matrix = PageCurlUtils.getMirrorMatrix(screenSize, curveStart);
            matrix.preConcat(PageCurlUtils.createBoxMatrix(screenSize.isLandscape, canvas.getWidth()));
            canvas.drawBitmap(bm, matrix, paint);
          }

          // Tints the back face, whether or not the mirrored page was drawn under it.
          canvas.drawColor(PageCurlUtils.getBackColor(false));

          tmpDrawable = PageCurlUtils.getLightGradient();
          tmpDrawable.setBounds(PageCurlUtils.createBottomShadowRect(curveEnd, bottomCurveEnd, screenSize));
          tmpDrawable.draw(canvas);
        }
        else
        {

          // 剪切背面
          canvas.clipPath(p);
          // Flap outline: the two Bézier vertices, both curve ends and the dragged corner.
          Path q = PageCurlUtils.createPolygonPath(new PointF[]
          { verticalFold.cornerBottom, horizontalFold.cornerBottom, horizontalFold.cornerEnd, dragPoint, verticalFold.cornerEnd });
          canvas.clipPath(q, Region.Op.INTERSECT);

          if (!skipBitmap)
          {
            Matrix matrix = PageCurlUtils.createFoldMatrix(origin, horizontalFold, verticalFold);
            matrix.preConcat(PageCurlUtils.createBoxMatrix(screenSize.isLandscape, canvas.getWidth()));
            canvas.drawBitmap(bm, matrix, paint);
          }

          canvas.drawColor(PageCurlUtils.getBackColor(false));

          // Rotating about cornerTop lines the gradient rectangle up with the fold line.
          canvas.rotate(angle, horizontalFold.cornerTop.x, horizontalFold.cornerTop.y);

          // 根据左右选择不同的渐变
          if (isRightSide)
          {
            tmpDrawable = PageCurlUtils.getLightGradient();
          }
          else
          {
            tmpDrawable = PageCurlUtils.getReverseLightGradient();
          }
          tmpDrawable.setBounds(PageCurlUtils.createCornerRect(isRightSide, horizontalFold, verticalFold, screenDiagonal));
          tmpDrawable.draw(canvas);
        }

        canvas.restore();

        paint.setColorFilter(cf);
      }
    }

    // 绘制下面一页
    if (bitmapBack != null)
    {
      // brush is reused to hold the composed lower page.
      brush = PageCurlUtils.composeBitmap( screenSize,bitmapBack, brush );
      

      if (canvas != null && brush != null && p != null)
      {
        canvas.save();
        if (isCurling)
        {
          canvas.clipPath(p);
          canvas.clipPath(PageCurlUtils.createPolygonPath(bottomCurveEnd, bottomRight, topRight, topCurveEnd), Region.Op.INTERSECT);

          canvas.drawBitmap(brush, PageCurlUtils.createBoxMatrix(screenSize.isLandscape, canvas.getWidth()), paint);

          tmpDrawable = PageCurlUtils.getDarkGradient();
          tmpDrawable.setBounds(PageCurlUtils.createRightShadowRect(curveEnd, bottomCurveEnd, screenSize));
          tmpDrawable.draw(canvas);
        }
        else
        {
          // Region between the fold and the origin corner, where the lower page shows through.
          Path q = PageCurlUtils.createPolygonPath(new PointF[]
          { horizontalFold.cornerTop, horizontalFold.cornerBottom, verticalFold.cornerBottom, verticalFold.cornerTop, origin });

          canvas.clipPath(p);
          canvas.clipPath(q, Region.Op.INTERSECT);
          canvas.drawBitmap(brush, PageCurlUtils.createBoxMatrix(screenSize.isLandscape, canvas.getWidth()), paint);

          // 旋转绘图
          canvas.rotate(angle, horizontalFold.cornerTop.x, horizontalFold.cornerTop.y);

          if (isRightSide)
          {
            tmpDrawable = PageCurlUtils.getDarkGradient();
          }
          else
          {
            tmpDrawable = PageCurlUtils.getReverseDarkGradient();
          }

          tmpDrawable.setBounds(PageCurlUtils.createSideRect(isRightSide, horizontalFold, screenDiagonal, cornerDistance));
          tmpDrawable.draw(canvas);
        }

        canvas.restore();
      }
    }

    // 绘制折叠处的阴影
    if (isCurling)
    {
      // Shadow on the flat page just beside the straight fold, 17% of cornerDistance wide.
      if (canvas != null && p != null)
      {
        canvas.save();

        canvas.clipPath(p, Region.Op.XOR);

        tmpDrawable = PageCurlUtils.getReverseFoldGradient();
        tmpDrawable.setBounds(PageCurlUtils.createLeftShadowRect(curveEnd, cornerDistance * 0.17F, screenSize));
        tmpDrawable.draw(canvas);

        canvas.restore();
      }
    }
    else
    {
      if (canvas != null && p != null)
      {
        // Shadow width scales with the drag: a 200 pixel drag gives 34.
        float embossSize = cornerDistance * 0.17F;
        PointF sCurvePoint = PageCurlUtils.computeFoldPoint(horizontalFold, dragPoint, isRightSide, embossSize);

        float a0 = PageCurlUtils.angleDegrees(dragPoint.x - horizontalFold.cornerMid.x, horizontalFold.cornerMid.y - dragPoint.y);
        // The horizontal-edge shadow is drawn only within these angle ranges, which differ for a
        // bottom corner (origin.y equal to height) and a top corner (origin.y of 0); any other
        // origin.y skips it.
        if ( (( origin.y == screenSize.height ) && ( a0 > -89 )) ||
        		(( origin.y == 0 ) && (( a0 < -95 ) || ( a0 > 0 ))) )
        {
          canvas.save();

          canvas.clipPath(p, Region.Op.XOR);
          canvas.clipPath(PageCurlUtils.createPolygonPath(sCurvePoint, dragPoint, horizontalFold.cornerMid, horizontalFold.cornerTop), Region.Op.INTERSECT);

          if (isRightSide)
          {
            tmpDrawable = PageCurlUtils.getLightFoldGradient();
          }
          else
          {
            tmpDrawable = PageCurlUtils.getReverseFoldGradient();
          }
          tmpDrawable.setBounds(PageCurlUtils.createOtherSideRect(isRightSide, horizontalFold, screenDiagonal, embossSize));
          // Rotating about cornerMid aligns the gradient with the flap edge.
          canvas.rotate(a0, horizontalFold.cornerMid.x, horizontalFold.cornerMid.y);
          tmpDrawable.draw(canvas);

          canvas.restore();
        }

        // Same test for the vertical-edge shadow, with its own angle limits.
        float a1 = PageCurlUtils.angleDegrees(verticalFold.cornerMid.y - dragPoint.y, verticalFold.cornerMid.x - dragPoint.x);
        if ( (( origin.y == screenSize.height ) && ( a1 < 85 )) ||
    		(( origin.y == 0 ) && ( a1 > -85 )))
        {
          canvas.save();
          canvas.clipPath(p, Region.Op.XOR);
          canvas.clipPath(PageCurlUtils.createPolygonPath(sCurvePoint, dragPoint, verticalFold.cornerMid, verticalFold.cornerTop), Region.Op.INTERSECT);

          if (isRightSide)
          {
            tmpDrawable = PageCurlUtils.getTopBottomGradient();
          }
          else
          {
            tmpDrawable = PageCurlUtils.getBottomTopGradient();
          }
          tmpDrawable.setBounds(PageCurlUtils.createFoldShadowRect(isRightSide, verticalFold, screenDiagonal, embossSize, screenSize));

          canvas.rotate(a1, verticalFold.cornerMid.x, verticalFold.cornerMid.y);
          tmpDrawable.draw(canvas);

          canvas.restore();
        }
      }
    }

    canvas.restore();
  }

  // 返回翻页结果：1、65、2、66，无法判断时为0
  public final int getTurnDirection()
  {
    // Drag distance since downPoint decides first: for direction 1, moving left more than width/24
    // gives 1 and moving right more than pageBorder gives 65; direction 2 mirrors this into 2 and
    // 66. With width 320 the threshold is 13 after integer division.
    int turnDirection = 0;
    float diffMovePointDownPointX = touchPoint.x - downPoint.x;
    if (direction == 1 && diffMovePointDownPointX < -screenSize.width / 24)
    {
      turnDirection = 1;
    }
    else if (direction == 1 && diffMovePointDownPointX > PageCurlUtils.pageBorder)
    {
      turnDirection = 65;
    }
    else if (direction == 2 && diffMovePointDownPointX > screenSize.width / 24)
    {
      turnDirection = 2;
    }
    else if (direction == 2 && diffMovePointDownPointX < -PageCurlUtils.pageBorder)
    {
      turnDirection = 66;
    }
    else if (direction == 1 && downPoint.x < (screenSize.width >> 1))
    {
      turnDirection = 1;
    }
    else if (direction == 1 && downPoint.x > (screenSize.width >> 1))
    {
      turnDirection = 65;
    }
    else if (direction == 2 && downPoint.x > (screenSize.width >> 1))
    {
      turnDirection = 2;
    }
    else if (direction == 2 && downPoint.x < (screenSize.width >> 1))
    {
      turnDirection = 66;
    }

    return turnDirection;
  }

  public final void onPress(float x, float y, boolean forward)
  {
    // Clears both locks and the direction so the next move chooses them again; mode 0 lets every
    // move shift the curl corner.
    directionLocked = false;
    modeLocked = false;
    direction = 0;
    mode = 0;

    isCurling = PageCurlUtils.clampTouchPoint(screenSize, touchPoint, null, x, y, forward);
    skipBitmap = !forward;
  }

  public final void setDirection(int setDir)
  {
    direction = setDir;
  }

  /** The drag distance, in pixels, before a page starts to curl. */
  public final int getMoveThreshold()
  {
    return PageCurlUtils.pageBorder;
  }

  public final float getSpeedFactor()
  {
    return mode == 0 ? PageCurlUtils.pageBorder : 1.3F;
  }

  public final int getAnimationDuration(int pageTurn)
  {
    // Turns 65 and 66 take 600; every other value takes 466 when curling and 700 otherwise, and
    // the separate check for 1 gives the same result.
    if (pageTurn == 65 || pageTurn == 66)
    {
      return 600;
    }
    if (pageTurn == 1)
    {
      return isCurling ? 466 : 700;
    }
    return isCurling ? 466 : 700;
  }

  public final void startAnimation(float x, float y, boolean forward)
  {
    directionLocked = false;
    modeLocked = false;
    // Mode 1 stops onMove from shifting origin while the animation drives the drag.
    mode = 1;

    // Fills downPoint and touchPoint from the start position.
    isCurling = PageCurlUtils.clampTouchPoint(screenSize, downPoint, touchPoint, x, y, forward);
    skipBitmap = !forward;
  }

  public final PointF getEdgePoint(int pageTurn)
  {
    PointF point = new PointF();
    // The target is 0.1 inside the left edge for turn 1 and 0.1 inside the right edge otherwise,
    // at mid height; a height of 480 gives y 240.
    if (pageTurn == 1)
    {
      point.x = 0.1F;
      point.y = screenSize.height >> 1;
    }
    else
    {
      point.x = screenSize.width - 0.1F;
      point.y = screenSize.height >> 1;
    }

    return point;
  }

  /**
   * Delegates to PageCurlUtils with the press point and the current curl corner.
   */
  public final Point getCornerPoint(int pageTurn)
  {
    return PageCurlUtils.computeCornerPoint(downPoint, origin, screenSize, pageTurn);
  }

  public final Point getControlPoint(int pageTurn)
  {
    return PageCurlUtils.computeEdgePoint(downPoint, origin, screenSize, pageTurn);
  }
}
