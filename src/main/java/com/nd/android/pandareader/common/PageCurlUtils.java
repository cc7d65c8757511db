/*
 * Static geometry and resource helpers for the page-curl animation. They turn touch coordinates
 * into fold, corner and edge points, build the curl outline paths and the reflection matrix that
 * mirrors the turned page, and size the rectangles where the shadow gradients are drawn. Several
 * lazily built objects are shared process-wide: the book-box border rect and its inset, the
 * darkening filter, the per-mode gradient cache and one scratch Matrix that both createFoldMatrix
 * and getMirrorMatrix reset and return, so one result must be used before the other is requested.
 * The background colour is cached and recomputed only when forced or when the scheme name changes.
 */
package com.nd.android.pandareader.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.textpanel.PageBitmap;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.ReaderScheme;
import com.nd.android.pandareader.setting.ReaderSchemeLoader;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.lang.ref.SoftReference;

/**
 * 工具类
 */
public class PageCurlUtils {
	private PageCurlUtils() {
	}

	/**
	 * Row-major 4x5 ColorMatrix: R, G and B are each scaled by 0.55 and raised by 100, and alpha
	 * is scaled by 0.4; a red of 200 becomes 0.55*200+100 = 210.
	 */
	private static final float[] darkenColorMatrix = new float[] { 0.55f, 0, 0, 0, 100, 
																  0, 0.55f, 0, 0, 100, 
																  0, 0, 0.55f, 0, 100, 
																  0, 0, 0, 0.4f, 0 };
	/**
	 * 阴影的最大宽度（像素）
	 */
	private static final int shadowMaxPx = ReaderUtils
			.dpToPixels(15.0f);
	/**
	 * Caps a length at shadowMaxPx (15 dp in pixels); several shadow rectangles pass throwDistance
	 * through it, so long drags stop widening them past the cap.
	 */
	private static float maxPixel(float pixel) {
		return Math.min(shadowMaxPx, pixel);
	}
	public static final int pageBorder = TextDraw.paddingTiny;
	/**
	 * 阴影的宽度
	 */
	public static final int shadowSize = (int) Math.sqrt(100);

	/**
	 * Note the argument order: atan2(x, y) measures from the positive y axis toward x, so (1, 0)
	 * gives 90 and (0, 1) gives 0.
	 */
	public static float angleDegrees(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(x, y));
	}

	/**
	 * Shifts a page offset left by the book-box inset; with a 25 px left border the inset is 8, so
	 * 100 becomes 92.
	 */
	public static int boxOffset(int pageOffset) {
		return pageOffset - getBoxInset();
	}

	/**
	 * Cached background colour; -1 marks it as not yet computed, and lastSchemeName records the
	 * scheme it was computed for.
	 */
	private static int backColor = -1;
	private static String lastSchemeName;

	/**
	 * Recomputes only on the first call, when force is true, or when the current scheme name is
	 * non-empty and differs from lastSchemeName; an empty name keeps the old colour. Theme names
	 * are resolved to the theme label before the scheme is loaded.
	 */
	public static int getBackColor(boolean force) {
		String schemeName = AppSettings.getInstance().getSchemeName();
		if (backColor == -1
				|| force
				|| (!TextUtils.isEmpty(schemeName) && !schemeName
						.equals(lastSchemeName))) {
			LogUtils.debug("%%  >>> SchemeName: " + schemeName + ", Last: "
					+ lastSchemeName + ", color: " + backColor
					+ ", isUpdateColor: " + force);
			int settingColor = AppSettings.getInstance().getBackgroundColor();
			String schemeName2 = AppSettings.getInstance().getSchemeName();
			ReaderScheme scheme = ReaderSchemeLoader
					.loadSchemeByName(ReaderUtils.isThemeName(schemeName2)
							? ReaderUtils.getThemeLabel() : schemeName2);
			int color;
			// Schemes with background type 1 take a per-scheme colour from the back_page_color
			// preferences keyed by scheme name; getting the default value back is logged as an
			// error.
			if (scheme != null
					&& scheme.getBackgroundType() == 1) {
				color = ApplicationInit.appContext.getSharedPreferences(
						"back_page_color", Context.MODE_PRIVATE).getInt(
						schemeName2, -1594098717);
				if (color == -1594098717) {
					LogUtils.error("%%  *** topic: default back page color by '"
									+ schemeName2 + "'!!! ***");
				}
			} else {
				// Otherwise the setting colour keeps its RGB and gets alpha 0xa0, e.g. 0xff336699
				// becomes 0xa0336699.
				color = 0xa0000000 | 0xffffff & settingColor;
			}
			LogUtils.error("%%  *** schemeName: " + color);
			backColor = color;
			// Stores the name read at entry, which the next call compares against.
			lastSchemeName = schemeName;
			LogUtils.debug("%%  SchemeName: " + lastSchemeName + ", color: "
					+ backColor);
		}
		return backColor;
	}

	/**
	 * With both bitmaps, draws left at the origin and right starting 30 px above the bottom of a
	 * new page-sized ARGB_4444 bitmap. With only left, left itself is returned, not a copy. Any
	 * other case, including only right, yields a blank page-sized bitmap.
	 */
	public static Bitmap composeBitmap(PageSize pageSize, Bitmap leftBitmap,
			Bitmap rightBitmap) {
		Bitmap b = null;
		if (leftBitmap != null && rightBitmap != null) {
			b = Bitmap.createBitmap((int) pageSize.width, (int) pageSize.height,
					Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(b);
			Paint paint = new Paint();
			c.drawBitmap(leftBitmap, 0.0f, 0.0f, paint);
			c.drawBitmap(rightBitmap, 0, (int) pageSize.height - 30, paint);
			c.save();
			c.restore();
		} else if (leftBitmap != null && rightBitmap == null) {
			b = leftBitmap;
		} else {
			b = Bitmap.createBitmap((int) pageSize.width, (int) pageSize.height,
					Bitmap.Config.ARGB_4444);
		}
		return b;
	}

	/**
	 * Shared 3x3 value buffer for createFoldMatrix: cells 0, 1, 3 and 4 are rewritten on each
	 * call, the rest stay 0, 0, 0, 0, 1, so setValues always receives a pure linear map with no
	 * translation.
	 */
	private static float[] skewMatrixValues;
	static {
		skewMatrixValues = new float[9];
		skewMatrixValues[0] = 0;
		skewMatrixValues[1] = 0;
		skewMatrixValues[2] = 0;
		skewMatrixValues[3] = 0;
		skewMatrixValues[4] = 0;
		skewMatrixValues[5] = 0;
		skewMatrixValues[6] = 0;
		skewMatrixValues[7] = 0;
		skewMatrixValues[8] = 1;
	}

	/**
	 * One Matrix shared by createFoldMatrix and buildMirrorMatrix; each call resets and returns
	 * this same instance, so a matrix already handed out is overwritten by the next call to either
	 * method, and a caller needing both must copy one.
	 */
	private static Matrix scratchMatrix;

	/**
	 * 构造以折线为轴的镜像矩阵
	 */
	public static Matrix createFoldMatrix(PointF cornerB, PageCorners cornerTopBottom, PageCorners cornerMiddle) {
		if (scratchMatrix == null) {
			synchronized (Matrix.class) {
				if (scratchMatrix == null)
					scratchMatrix = new Matrix();
			}
		} else {
			scratchMatrix.reset();
		}
		float m_dist_BM = (float) Math.hypot(cornerB.x - cornerTopBottom.cornerMid.x, cornerMiddle.cornerMid.y - cornerB.y);
		float m_sin4 = (cornerB.x - cornerTopBottom.cornerMid.x) / m_dist_BM;
		float m_cos4 = (cornerMiddle.cornerMid.y - cornerB.y) / m_dist_BM;
		skewMatrixValues[Matrix.MSCALE_X] = 1 - 2 * m_cos4 * m_cos4;
		skewMatrixValues[Matrix.MSKEW_X] = 2 * m_sin4 * m_cos4;
		skewMatrixValues[Matrix.MSKEW_Y] = skewMatrixValues[Matrix.MSKEW_X];
		skewMatrixValues[Matrix.MSCALE_Y] = 1 - 2 * m_sin4 * m_sin4;
		scratchMatrix.setValues(skewMatrixValues);
		// Moving the pivot cornerTopBottom.cornerMid to the origin before the reflection and back
		// after makes the mirror line pass through that point instead of through (0, 0).
		scratchMatrix.preTranslate(-cornerTopBottom.cornerMid.x, -cornerTopBottom.cornerMid.y);
		scratchMatrix.postTranslate(cornerTopBottom.cornerMid.x,
				cornerTopBottom.cornerMid.y);
		return scratchMatrix;
	}

	/**
	 * The horizontal case only translates, by the left border minus the inset and down by the top
	 * border plus TextDraw.marginLeft; the vertical case first rotates 90 degrees about the
	 * origin, then adds pageOffset (PageBitmap padding plus boxOffset) to the x shift.
	 */
	public static Matrix createBoxMatrix(boolean isVert, int boxOffset) {
		Matrix m = new Matrix();
		Rect boxRect = getBoxRect();
		int pageOffset = PageBitmap.getPadding() + boxOffset;
		if (!isVert) {
			m.postTranslate(boxRect.left - getBoxInset(),
					boxRect.top + TextDraw.marginLeft);
		} else {
			m.setRotate(90);
			m.postTranslate(pageOffset + (boxRect.left - getBoxInset()),
					boxRect.top + TextDraw.marginLeft);
		}
		return m;
	}

	/**
	 * 构造褶皱的四边形
	 */
	public static Path createCurlPath(PageCorners cornerTopBottom,
			PageCorners cornerMiddle, PointF cornerBottom,
			PointF cornerOppositeBottom) {
		Path path = new Path();
		// If any argument is null an empty path is returned. Otherwise the outline runs from
		// cornerTopBottom.cornerTop along a quadratic curve controlled by its cornerMid to its
		// cornerEnd, straight to cornerBottom and cornerMiddle.cornerEnd, back along the second
		// curve to cornerMiddle.cornerTop, then to cornerOppositeBottom, and closes.
		if (cornerTopBottom != null && cornerMiddle != null
				&& cornerBottom != null && cornerOppositeBottom != null) {
			path.moveTo(cornerTopBottom.cornerTop.x, cornerTopBottom.cornerTop.y);
			path.quadTo(cornerTopBottom.cornerMid.x, cornerTopBottom.cornerMid.y,
					cornerTopBottom.cornerEnd.x, cornerTopBottom.cornerEnd.y);
			path.lineTo(cornerBottom.x, cornerBottom.y);
			path.lineTo(cornerMiddle.cornerEnd.x, cornerMiddle.cornerEnd.y);
			path.quadTo(cornerMiddle.cornerMid.x, cornerMiddle.cornerMid.y,
					cornerMiddle.cornerTop.x, cornerMiddle.cornerTop.y);
			path.lineTo(cornerOppositeBottom.x, cornerOppositeBottom.y);
			path.close();
		}
		return path;
	}

	/**
	 * 构造多边型路径
	 */
	public static Path createPolygonPath(PointF... points) {
		Path path = new Path();
		int sz = points.length;
		// Fewer than two points give an empty path; two points give a closed path along a single
		// segment.
		if (points != null && sz > 1) {
			path.moveTo(points[0].x, points[0].y);
			for (int i = 1; i < sz; i++) {
				path.lineTo(points[i].x, points[i].y);
			}
			path.close();
		}
		return path;
	}

	/**
	 * 根据对齐方式计算偏移点
	 */
	public static Point computeCornerPoint(PointF cornerBottom,
			PointF touchStartPoint, PageSize pageSize, int align) {
		Point curlEdge = new Point();
		// Align 2 sets x to -(width - 0.1 + cornerBottom.x); align 1 derives x from a point one
		// third of the way from cornerBottom.x toward the right edge; any other value leaves x at
		// 0.
		if (align == 2) {
			curlEdge.x = -(int) (pageSize.width - 0.1f + cornerBottom.x);
		} else if (align == 1) {
			PointF cornerBottomL = new PointF();
			cornerBottomL.x = (cornerBottom.x * 2 + pageSize.width) * 0.3333f;
			cornerBottomL.y = cornerBottom.y > pageSize.height / 3 ? cornerBottom.y * 2
					- pageSize.height : cornerBottom.y;
			curlEdge.x = (int) (pageSize.width * 1.6667f - cornerBottomL.x);
			// Side effect: align 1 writes the adjusted y back into the caller's cornerBottom. With
			// width 900, height 1500 and cornerBottom (300, 900): x' = 1500*0.3333 = 499.95, y' =
			// 900*2-1500 = 300, edge x = (int)(1500.03-499.95) = 1000, and cornerBottom.y becomes
			// 300.
			cornerBottom.y = cornerBottomL.y;
		}
		// A touch that started below the top edge measures y from just above the bottom, otherwise
		// from the top; continuing the example with a start y above 0, y = (int)(1500-1.1-300) =
		// 1198.
		if (touchStartPoint.y > 0)
			curlEdge.y = (int) (pageSize.height - 0.1f - 1 - cornerBottom.y);
		else
			curlEdge.y = (int) (1 - cornerBottom.y + 0.1f);
		return curlEdge;
	}

	/**
	 * Offsets cornerMiddle by a vector of length min(throwDistance, shadowMaxPx)*1.414 at angle
	 * beta, where beta subtracts from a fixed constant the angle of the cornerMid-to-cornerMiddle
	 * direction, with the y difference sign swapped between the two flip directions; the y offset
	 * is added when flipping right and subtracted otherwise.
	 */
	public static PointF computeFoldPoint(PageCorners cornerTopBottom,
			PointF cornerMiddle, boolean toFlipRight, float throwDistance) {
		double beta;
		if (toFlipRight) {
			beta = 0.7853981633974483 - Math.atan2(cornerTopBottom.cornerMid.y - cornerMiddle.y,
					cornerMiddle.x - cornerTopBottom.cornerMid.x);
		} else {
			beta = 0.7853981633974483 - Math.atan2(cornerMiddle.y - cornerTopBottom.cornerMid.y,
					cornerMiddle.x - cornerTopBottom.cornerMid.x);
		}
		// For beta 0 and a throw beyond the cap, x is shadowMaxPx*1.414 and y is 0.
		float x = (float) (maxPixel(throwDistance) * 1.414f * Math.cos(beta));
		float y = (float) (maxPixel(throwDistance) * 1.414f * Math
				.sin(beta));
		float x2 = x + cornerMiddle.x;
		float y2 = toFlipRight ? (y + cornerMiddle.y) : (cornerMiddle.y - y);
		PointF cornerPoint = new PointF(x2, y2);
		return cornerPoint;
	}

	/**
	 * Mutates touchMoveCoor: when the corner is in the bottom third and the touch is inside the
	 * top-left 40% box, or the corner is in the top third and the touch is left of 40% width but
	 * below the top third, x is raised to 0.4*width.
	 */
	public static PointF computeTouchPoint(PageSize pageSize,
			PointF cornerBottom, PointF touchMoveCoor) {
		PointF throwPoint = new PointF();
		if (cornerBottom.y > pageSize.height * 0.6667f
				&& touchMoveCoor.x < pageSize.width * 0.4f
				&& touchMoveCoor.y < pageSize.height * 0.4f) {
			touchMoveCoor.x = pageSize.width * 0.4f;
		} else if (cornerBottom.y < pageSize.height * 0.3333f
				&& touchMoveCoor.x < pageSize.width * 0.4f
				&& touchMoveCoor.y > pageSize.height * 0.3333f) {
			touchMoveCoor.x = pageSize.width * 0.4f;
		}
		// The throw point lies half the remaining distance past the touch, away from the right
		// edge: width 1000 and x 600 give 600-200 = 400. Below the top third y moves halfway
		// toward the bottom (height 1500, y 900 gives 1200); otherwise y is kept.
		throwPoint.x = touchMoveCoor.x - (pageSize.width - touchMoveCoor.x)
				* 0.5f;
		if (touchMoveCoor.y > pageSize.height * 0.3333f) {
			throwPoint.y = touchMoveCoor.y + (pageSize.height - touchMoveCoor.y)
					* 0.5f;
		} else
			throwPoint.y = touchMoveCoor.y;
		return throwPoint;
	}

	/**
	 * Built once under the class lock with the orientation at the first call; later orientation
	 * changes do not rebuild it. The fields hold border thicknesses, not coordinates: left and
	 * right are the side images' widths, top and bottom the heights of the top and bottom images,
	 * 0 where a size is unavailable.
	 */
	public static Rect getBoxRect() {
		if (boxRect == null) {
			synchronized (PageCurlUtils.class) {
				if (boxRect == null) {
					boxRect = new Rect();

					boolean bIsLand = isLandscape();

					PageSize leftSize = BitmapUtils
							.getResourceSize(bIsLand ? R.drawable.bookbox_hori_left
									: R.drawable.bookbox_left);
					PageSize topSize = BitmapUtils
							.getResourceSize(bIsLand ? R.drawable.bookbox_hori_top
									: R.drawable.bookbox_top);
					PageSize rightSize = BitmapUtils
							.getResourceSize(bIsLand ? R.drawable.bookbox_hori_right
									: R.drawable.bookbox_right);
					PageSize bottomSize = BitmapUtils
							.getResourceSize(bIsLand ? R.drawable.bookbox_hori_bottom
									: R.drawable.bookbox_bottom);

					boxRect.left = leftSize != null ? leftSize.width : 0;
					boxRect.top = topSize != null ? topSize.height : 0;
					boxRect.right = rightSize != null ? rightSize.width : 0;
					boxRect.bottom = bottomSize != null ? bottomSize.height : 0;
				}
			}
		}
		return boxRect;
	}

	private static Rect boxRect;

	/**
	 * Strip of width min(throwDistance, shadowMaxPx) ending at cornerTopBottom.x, over the full
	 * page height.
	 */
	public static Rect createLeftShadowRect(PointF cornerTopBottom,
			float throwDistance, PageSize pageRect) {
		Rect rect = new Rect((int) (cornerTopBottom.x - maxPixel(throwDistance)), 0,
				(int) (cornerTopBottom.x), (int) pageRect.height);
		return rect;
	}

	/**
	 * Spans 15% of the gap between the move edge and cornerPoint to the left of cornerPoint.x and
	 * 30% to the right: corner 500 and edge 300 give 470 to 560.
	 */
	public static Rect createRightShadowRect(PointF moveEdgePoint,
			PointF cornerPoint, PageSize pageSize) {
		Rect rect = new Rect((int) (cornerPoint.x - (cornerPoint.x - moveEdgePoint.x) * 0.15f),
				0, (int) (cornerPoint.x + (cornerPoint.x - moveEdgePoint.x) * 0.3f),
				(int) pageSize.height);
		return rect;
	}

	/**
	 * A strip backWidth tall starting at cornerTop, a quarter of throwDistance wide, extending
	 * right (with one extra pixel) when flipping right and left otherwise.
	 */
	public static Rect createSideRect(boolean toFlipRight, PageCorners cornerTopBottom, float backWidth,
			float throwDistance) {
		Rect sideRect = null;
		if (toFlipRight) {
			sideRect = new Rect((int) (cornerTopBottom.cornerTop.x),
					(int) (cornerTopBottom.cornerTop.y),
					(int) (cornerTopBottom.cornerTop.x + throwDistance * 0.25f) + 1,
					(int) (cornerTopBottom.cornerTop.y + backWidth));
		} else {
			sideRect = new Rect((int) (cornerTopBottom.cornerTop.x - throwDistance * 0.25f),
					(int) (cornerTopBottom.cornerTop.y), (int) (cornerTopBottom.cornerTop.x),
					(int) (cornerTopBottom.cornerTop.y + backWidth));
		}
		return sideRect;
	}

	public static Rect createFoldShadowRect(boolean toFlipRight, PageCorners cornerTopBottom,
			float backWidth, float throwDistance, PageSize pageSize) {
		Rect foldShadowRect = new Rect();

		int top, bottom;

		// The strip is maxPixel(throwDistance) tall, below cornerMid.y when flipping right and
		// above it otherwise, with one pixel past the fold point on the near side.
		if (toFlipRight) {
			top = (int) (cornerTopBottom.cornerMid.y - 1);
			bottom = (int) (cornerTopBottom.cornerMid.y + maxPixel(throwDistance));
		} else {
			top = (int) (cornerTopBottom.cornerMid.y - maxPixel(throwDistance));
			bottom = (int) (cornerTopBottom.cornerMid.y + 1);
		}

		// A negative cornerMid.y is lowered by a further page height before its distance from the
		// origin is measured. When that distance exceeds backWidth the strip slides left by it:
		// cornerMid (300, 400) gives 500, so with backWidth 200 the right edge is 300+200-500 = 0
		// and the left is -200 minus the capped throw; otherwise the strip is backWidth wide
		// ending at cornerMid.x.
		float y = cornerTopBottom.cornerMid.y < 0 ? (cornerTopBottom.cornerMid.y - pageSize.height)
				: cornerTopBottom.cornerMid.y;
		float distance = (float) Math.hypot(cornerTopBottom.cornerMid.x, y);
		if (distance > backWidth) {
			foldShadowRect
					.set((int) (cornerTopBottom.cornerMid.x - maxPixel(throwDistance) - distance),
							top,
							(int) (cornerTopBottom.cornerMid.x
									+ backWidth - distance), bottom);
		} else {
			foldShadowRect.set((int) (cornerTopBottom.cornerMid.x - backWidth), top,
					(int) cornerTopBottom.cornerMid.x, bottom);
		}
		return foldShadowRect;
	}

	public static Rect createCornerRect(boolean toFlipRight, PageCorners cornerTopBottom,
			PageCorners cornerMiddle, float cornerWidth) {
		// The cast applies to the sum before the shift, so centerX is the integer midpoint:
		// cornerTop.x 100 and cornerMid.x 300 give 200 and a half-span of 100. The width is the
		// smaller half-span plus 2 px each side; with cornerMiddle points at y 0 and 50 the y
		// half-span is 25, so flipping right gives left 98 and right 127.
		int centerX = (int) (cornerTopBottom.cornerTop.x + cornerTopBottom.cornerMid.x) >> 1;
		int centerY = (int) (cornerMiddle.cornerTop.y + cornerMiddle.cornerMid.y) >> 1;
		float xLengh = Math.abs(centerX - cornerTopBottom.cornerMid.x);
		float yLengh = Math.abs(centerY - cornerMiddle.cornerMid.y);
		float minLength = Math.min(xLengh, yLengh);

		int left = 0, right = 0, top = (int) (cornerTopBottom.cornerTop.y), bottom = (int) (cornerTopBottom.cornerTop.y + cornerWidth);

		if (toFlipRight) {
			left = (int) (cornerTopBottom.cornerTop.x - 2);
			right = (int) (minLength + cornerTopBottom.cornerTop.x + 2);
		} else {
			left = (int) (cornerTopBottom.cornerTop.x - minLength - 2);
			right = (int) (cornerTopBottom.cornerTop.x + 2);
		}

		Rect cornerRect = new Rect(left, top, right, bottom);
		return cornerRect;
	}

	/**
	 * Strip backWidth tall ending at cornerMid.y, maxPixel(throwDistance) wide to the right of
	 * cornerMid.x when flipping right, or to the left (plus one pixel) otherwise.
	 */
	public static Rect createOtherSideRect(boolean toFlipRight,
			PageCorners cornerTopBottom, float backWidth, float throwDistance) {
		Rect otherSideRect = null;
		if (toFlipRight) {
			otherSideRect = new Rect((int) (cornerTopBottom.cornerMid.x),
					(int) (cornerTopBottom.cornerMid.y - backWidth),
					(int) (cornerTopBottom.cornerMid.x + maxPixel(throwDistance)),
					(int) (cornerTopBottom.cornerMid.y));
		} else {
			otherSideRect = new Rect(
					(int) (cornerTopBottom.cornerMid.x - maxPixel(throwDistance)),
					(int) (cornerTopBottom.cornerMid.y - backWidth),
					(int) (cornerTopBottom.cornerMid.x) + 1, (int) cornerTopBottom.cornerMid.y);
		}
		return otherSideRect;
	}

	/**
	 * Draws the borders in the order left, top, right, bottom; a null canvas draws nothing.
	 */
	public static void drawBookBox(Canvas canvas, int width, int height) {
		if (canvas != null) {
			boolean bIsLand = isLandscape();
			drawBoxSide(canvas, BookBoxEdge.left, width, height,
					bIsLand ? R.drawable.bookbox_hori_left
							: R.drawable.bookbox_left);
			drawBoxSide(canvas, BookBoxEdge.top, width, height,
					bIsLand ? R.drawable.bookbox_hori_top
							: R.drawable.bookbox_top);
			drawBoxSide(canvas, BookBoxEdge.right, width, height,
					bIsLand ? R.drawable.bookbox_hori_right
							: R.drawable.bookbox_right);
			drawBoxSide(canvas, BookBoxEdge.bottom, width, height,
					bIsLand ? R.drawable.bookbox_hori_bottom
							: R.drawable.bookbox_bottom);
		}
	}

	/**
	 * Decodes the resource on every call and recycles it after drawing, so nothing is cached
	 * between draws. Left and right keep their image width and stretch to the full height at their
	 * edge; top and bottom keep their image height and stretch from x 0 to width minus the right
	 * image's width, stopping where the right border begins. shadow_middle is centred
	 * horizontally.
	 */
	private static void drawBoxSide(Canvas canvas, BookBoxEdge side, int width,
			int height, int id) {
		if (canvas != null && id != 0) {
			boolean bIsLand = isLandscape();
			Rect src = new Rect();
			Rect dst = new Rect();
			Bitmap bitmap = BitmapFactory.decodeResource(
					ApplicationInit.appContext.getResources(), id);
			int srcWidth = bitmap.getWidth();
			int srcHeight = bitmap.getHeight();
			switch (side) {
			case left:
				src.set(0, 0, srcWidth, srcHeight);
				dst.set(0, 0, srcWidth, height);
				break;
			case top:
				int horiRightId = bIsLand ? R.drawable.bookbox_hori_right : R.drawable.bookbox_right;
				PageSize RightRectWidth = BitmapUtils.getResourceSize(horiRightId);
				int rightWidth = RightRectWidth != null ? RightRectWidth.width : 0;
				src.set(0, 0, srcWidth, srcHeight);
				dst.set(0, 0, width - rightWidth, srcHeight);
				break;
			case right:
				src.set(0, 0, srcWidth, srcHeight);
				dst.set(width - srcWidth, 0, width, height);
				break;
			case bottom:
				int horiRightId1 = bIsLand ? R.drawable.bookbox_hori_right : R.drawable.bookbox_right;
				PageSize RightRectWidth1 = BitmapUtils.getResourceSize(horiRightId1);
				int rightWidth1 = RightRectWidth1 != null ? RightRectWidth1.width : 0;
				src.set(0, 0, srcWidth, srcHeight);
				dst.set(0, height - srcHeight, width - rightWidth1, height);
				break;
			case shadow_middle:
				src.set(0, 0, srcWidth, srcHeight);
				dst.set((width - srcWidth) >> 1, 0, (width + srcWidth) >> 1,
						height);
				break;
			case shadow_lefe:
				src.set(0, 0, srcWidth, srcHeight);
				dst.set(0, 0, srcWidth, width);
				break;
			}
			canvas.drawBitmap(bitmap, src, dst, null);
			bitmap.recycle();
		}
	}

	/**
	 * 折叠点与辅助点横坐标重合时微调折叠点
	 */
	public static void adjustFoldPoint(PointF middleEdgePoint, PointF cornerBottom) {
		// The perpendicular bisector of middleEdgePoint-cornerBottom is the fold line; p1 is where
		// it meets the horizontal through cornerBottom and p2 where it meets the vertical, both
		// found from the right-angle condition (P-M)·(B-M) = 0.
		PointF cornerMiddle = new PointF();
		cornerMiddle.x = (middleEdgePoint.x + cornerBottom.x) * 0.5f;
		cornerMiddle.y = (middleEdgePoint.y + cornerBottom.y) * 0.5f;
		PointF p1 = new PointF();
		PointF p2 = new PointF();
		p1.x = cornerMiddle.x - (cornerBottom.y - cornerMiddle.y)
				* (cornerBottom.y - cornerMiddle.y)
				/ (cornerBottom.x - cornerMiddle.x);
		p1.y = cornerBottom.y;
		p2.x = cornerBottom.x;
		p2.y = cornerMiddle.y - (cornerBottom.x - cornerMiddle.x)
				* (cornerBottom.x - cornerMiddle.x)
				/ (cornerBottom.y - cornerMiddle.y);

		// If either crossing shares middleEdgePoint's x, the point is nudged 0.13 px left so a
		// line through it and that crossing is not vertical; computeCurlIntersection divides by
		// such x differences.
		if ((middleEdgePoint.x - p1.x) == 0 || (middleEdgePoint.x - p2.x) == 0) {
			LogUtils.error("E.R.R.O.R: "
					+ "[" + (middleEdgePoint.x - p1.x) + ", "
					+ (middleEdgePoint.x - p2.x) + "]");
			middleEdgePoint.x = middleEdgePoint.x - 0.13F;
		}
	}

	/**
	 * 计算直线p1p2与直线p3p4的交点
	 */
	public static void computeCurlIntersection(PointF intersectionPoint, PointF p1, PointF p2, PointF p3, PointF p4) {
		float x, y;
		// Each line is written y = k x + b: k1 and k3 are slopes, k2 and k4 intercepts (the
		// cross-product form equals y1 - k x1). Example: p1 (0,0), p2 (2,2), p3 (0,2), p4 (2,0)
		// give k1 1, k2 0, k3 -1, k4 2, so x = (2-0)/(1+1) = 1 and y = 1.
		float k1 = (p2.y - p1.y) / (p2.x - p1.x);
		float k2 = (p1.x* p2.y- p2.x * p1.y) / (p1.x - p2.x);
		if(p2.x - p1.x == 0)
			LogUtils.error("illegal point");
		
		float k3 = (p4.y - p3.y) / (p4.x - p3.x);
		float k4 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
			
		x = (k4 - k2) / (k1 - k3); 
		y = k1 * x + k2;
		intersectionPoint.x = x;
		intersectionPoint.y = y;
	}
	
	/**
	 * 根据当前边缘点设置页面角上的边缘点
	 */
	public static void setEdgePoint(PointF setEdgePoint, PointF retainEdgePoint, PointF nowEdgePoint,
			PageSize pageSize) {
		float leftDis;
		if (retainEdgePoint.x - nowEdgePoint.x < -pageBorder)
			leftDis = pageBorder;
		else
			leftDis = pageBorder;
		// The result depends only on pageSize and nowEdgePoint: x goes to the right page edge and
		// y snaps to 0 when nowEdgePoint is in the top third, else to the page height.
		setEdgePoint.x = pageSize.width;
		setEdgePoint.y = nowEdgePoint.y < pageSize.height * 0.3333f ? 0 : pageSize.height;
	}

	/**
	 * Exact float equality: true only for a start point exactly at bottom-left (0, height) or
	 * top-right (width, 0).
	 */
	public static boolean isCornerTouch(PageSize pageSize, PointF touchStartPoint) {
		return (touchStartPoint.x == 0 && touchStartPoint.y == pageSize.height)
				|| (touchStartPoint.x == pageSize.width && touchStartPoint.y == 0);
	}

	/**
	 * 将触摸点限制在页面范围内，返回是否强制从底部翻页
	 */
	public static boolean clampTouchPoint(PageSize pageSize,
			PointF outputPoint, PointF cornerBottom, float x, float y,
			boolean toFlipRight) {
		// x is clamped only when flipping right, into 0.1..width-0.1; otherwise it passes through
		// unchanged.
		boolean isLandscape = false;
		if (toFlipRight)
		{
			if (x > pageSize.width) {
				x = pageSize.width - 0.1f;
			} else if (x <= 0) {
				x = 0.1f;
			}
		}
		outputPoint.x = x;
		// With curl-from-bottom enabled, a device whose release string is exactly 4.1.1, or a
		// cornerBottom inside the middle third of the height, pins y to height-0.1 and returns
		// true.
		if (AppSettings.getInstance().isCurlFromBottom()) {
			isLandscape = "4.1.1".equals(Build.VERSION.RELEASE);
			if (isLandscape || cornerBottom != null
					&& cornerBottom.y > pageSize.height * 0.3333f
					&& cornerBottom.y < pageSize.height * 0.6667f) {
				outputPoint.y = pageSize.height - 0.1f;
				return true;
			}
		}

		// Otherwise y is clamped into 0.1..height-0.1, though values exactly 0 or height pass
		// unchanged; the flag can only be false when this point is reached, so false is returned.
		if (y > pageSize.height) {
			outputPoint.y = pageSize.height - 0.1f;
		} else if (y < 0) {
			outputPoint.y = 0.1f;
		} else
			outputPoint.y = y;
		return isLandscape;
	}

	public static Matrix getMirrorMatrix(PageSize pageSize, PointF edgePoint) {
		return buildMirrorMatrix(pageSize, edgePoint);
	}

	private static Matrix buildMirrorMatrix(PageSize pageSize, PointF edgePoint) {
		if (scratchMatrix == null) {
			synchronized (Matrix.class) {
				if (scratchMatrix == null)
					scratchMatrix = new Matrix();
			}
		} else {
			scratchMatrix.reset();
		}
		// Maps x to edgePoint.x + width - x and keeps y: with width 100 and edgePoint.x 60, x 100
		// lands on 60 and x 0 on 160, so the page is flipped with its right edge at edgePoint.x.
		scratchMatrix.preTranslate(-pageSize.width, 0);
		scratchMatrix.postScale(-1, 1);
		scratchMatrix.postTranslate(edgePoint.x, 0);
		return scratchMatrix;
	}

	private static ColorMatrixColorFilter darkenFilter;
	/**
	 * Built once from darkenColorMatrix and shared by all callers; the lock only guards its
	 * construction.
	 */
	public static ColorMatrixColorFilter getDarkenFilter() {
		if (darkenFilter == null) {
			synchronized (ColorMatrixColorFilter.class) {
				if (darkenFilter == null) {
					ColorMatrix cm = new ColorMatrix();
					cm.set(darkenColorMatrix);
					darkenFilter = new ColorMatrixColorFilter(cm);
				}
			}
		}
		return darkenFilter;
	}

	/**
	 * Mirror of createRightShadowRect with 30% of the gap to the left, 15% to the right and 2 px
	 * of padding: corner 500 and edge 300 give 438 to 532.
	 */
	public static Rect createBottomShadowRect(PointF moveEdgePoint,
			PointF cornerPoint, PageSize pageSize) {
		Rect rect = new Rect((int) (cornerPoint.x - (cornerPoint.x - moveEdgePoint.x) * 0.3f) - 2, 0,
				(int) (cornerPoint.x + (cornerPoint.x - moveEdgePoint.x) * 0.15f) + 2,
				(int) pageSize.height);
		return rect;
	}

	/**
	 * Align 66 puts x at width-0.1 minus cornerBottom.x; align 65 at minus two thirds of the width
	 * minus cornerBottom.x (width 900 and x 0 give (int)-599.94 = -599); other values leave 0.
	 * Unlike computeCornerPoint, the bottom case has no extra 1 px and cornerBottom is not
	 * modified.
	 */
	public static Point computeEdgePoint(PointF cornerBottom,
			PointF touchStartPoint, PageSize pageSize, int align) {
		Point curlEdge = new Point();
		if (align == 66) {
			curlEdge.x = (int) (pageSize.width - 0.1f - cornerBottom.x);
		} else if (align == 65) {
			curlEdge.x = (int) (-(pageSize.width << 1)
					* 0.3333f - cornerBottom.x);
		}
		if (touchStartPoint.y > 0)
			curlEdge.y = (int) (pageSize.height - 0.1f - cornerBottom.y);
		else
			curlEdge.y = (int) (1 - cornerBottom.y + 0.1f);
		return curlEdge;
	}

	/**
	 * 阴影资源缓存，按模式索引保存，使用SoftReference以减少内存占用
	 */
	private static SoftReference<ShadowDrawables[]> drawableCacheRef; 
	
	/**
	 * Two slots, one per day/night mode, held softly so the whole array may be reclaimed under
	 * memory pressure; it is then rebuilt empty and entries are recreated on demand. The re-read
	 * inside the lock keeps two threads from installing different arrays.
	 */
	private static ShadowDrawables[] getShadowDrawableCache()
	{
		ShadowDrawables[] drawableCache = drawableCacheRef == null ? null : drawableCacheRef.get();
		if (drawableCache == null)
		{
			synchronized (ShadowDrawables.class) 
			{
				drawableCache = drawableCacheRef == null ? null : drawableCacheRef.get();
				if (drawableCache == null)
				{
					int cacheCount = 2;
					drawableCache = new ShadowDrawables[cacheCount];
					drawableCacheRef = new SoftReference<ShadowDrawables[]>(drawableCache);
				}
			}
		}
		
		return drawableCache;
	}
	
	private static ShadowDrawables getShadowDrawables()
	{
		// The mode is used directly as the array index, so it must be 0 or 1.
		int index = AppSettings.getInstance().getDayNightMode();
		ShadowDrawables[] cache = getShadowDrawableCache();
		if (cache[index] == null)
		{
			synchronized (ShadowDrawables.class) 
			{
				if (cache[index] == null)
				{
					cache[index] = new ShadowDrawables();
				}
			}
		}
		// The local strong reference keeps the cache alive until the read below.
		return cache[index];
	}
	
	/**
	 * Each gradient getter returns the shared instance for the current mode, so bounds or alpha
	 * set by one caller persist for the next while the cache survives.
	 */
	public static GradientDrawable getDarkGradient()
	{
		return getShadowDrawables().darkGradient;
	}
	
	public static GradientDrawable getReverseDarkGradient()
	{
		return getShadowDrawables().reverseDarkGradient;
	}
	
	public static GradientDrawable getLightGradient()
	{
		return getShadowDrawables().lightGradient;
	}
	
	public static GradientDrawable getReverseLightGradient()
	{
		return getShadowDrawables().reverseLightGradient;
	}
	
	public static GradientDrawable getBottomTopGradient()
	{
		return getShadowDrawables().bottomTopGradient;
	}
	
	public static GradientDrawable getTopBottomGradient()
	{
		return getShadowDrawables().topBottomGradient;
	}
	
	public static GradientDrawable getLightFoldGradient()
	{
		return getShadowDrawables().lightFoldGradient;
	}
	
	public static GradientDrawable getReverseFoldGradient()
	{
		return getShadowDrawables().reverseFoldGradient;
	}
	
	private static int cachedInset = -1;

	/**
	 * 30% of the left border width, rounded half up and computed once: a 25 px border gives
	 * (int)(7.5+0.5) = 8.
	 */
	private static int getBoxInset() {
		if (cachedInset < 0) {
			synchronized (PageCurlUtils.class) {
			if (cachedInset < 0)
				cachedInset = (int) (getBoxRect().left * 0.3f + 0.5f);
			}
		}
		return cachedInset;
	}

	/**
	 * The app setting decides first: 1 means landscape, 0 portrait; otherwise the current
	 * configuration decides, and only an orientation that is neither portrait nor landscape falls
	 * back to comparing display width and height.
	 */
	private static boolean isLandscape() 
	{
		AppSettings sets = AppSettings.getInstance();
		int nScreenOri = ApplicationInit.appContext.getResources()
				.getConfiguration().orientation;
		boolean isLand = false;
		if(sets.getScreenOrientation() == 1)
		{
			isLand = true;
		}
		else if(sets.getScreenOrientation() == 0 || nScreenOri == Configuration.ORIENTATION_PORTRAIT)
		{
			isLand = false;
		}
		else if(nScreenOri == Configuration.ORIENTATION_LANDSCAPE)
		{
			isLand = true;
		}
		else
		{
			DisplayMetrics dm = ApplicationInit.appContext
					.getResources().getDisplayMetrics();
			isLand = dm.widthPixels > dm.heightPixels;
		}
		return isLand;
	}
}
