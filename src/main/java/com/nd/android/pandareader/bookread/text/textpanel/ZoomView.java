/*
 * Draws a magnifier: a content bitmap clipped to a rounded rectangle, with the zoom bitmap drawn
 * over it as a frame at partial opacity. The clip path is built from the zoom bitmap's size in
 * setZoomBitmap and setMagnifierDown, so the zoom bitmap must be set before either of them.
 * magnifierDown chooses how far down the content is drawn. On attach the view switches itself to
 * software rendering.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.lang.reflect.Field;

public class ZoomView extends View {

	private Bitmap zoomBitmap, contentBitmap;
	private boolean magnifierDown = true;
	private Paint borderPaint;
	private Path borderPath;

	public ZoomView(Context context) {
		super(context);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(0xFF008000);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPath = new Path();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        // Sets a software layer, then uses reflection on View's private mAttachInfo to set
        // mHardwareAccelerated to false and clear mHardwareRenderer. Any reflection failure is
        // logged and ignored, which leaves only the software layer.
        ReaderUtils.setLayerTypeSafe(this, View.LAYER_TYPE_SOFTWARE);
        // 通过反射关闭该视图的硬件加速
        try {
            Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
            attachInfoField.setAccessible(true);
            Object attachInfo = attachInfoField.get(this);
            Class<?> attachInfoClass = Class
                    .forName("android.view.View$AttachInfo");
            Field mHardwareRendererField = attachInfoClass
                    .getDeclaredField("mHardwareAccelerated");
            mHardwareRendererField.setAccessible(true);
            mHardwareRendererField.setBoolean(attachInfo, false);

            mHardwareRendererField = attachInfoClass
                    .getDeclaredField("mHardwareRenderer");
            mHardwareRendererField.setAccessible(true);
            mHardwareRendererField.set(attachInfo, null);

        } catch (Exception e) {
            LogUtils.debug(e);
        }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// save and restore limit the clip to the content bitmap, so the frame drawn afterwards
			// is not clipped.
			canvas.save();
			canvas.clipPath(borderPath);
            borderPaint.setAlpha(255);
            if (contentBitmap != null && !contentBitmap.isRecycled()) {
                // In the down position the content sits 5dp from the top; otherwise it sits 16dp
                // down.
                if (magnifierDown)
                    canvas.drawBitmap(contentBitmap, ReaderUtils.dpToPixels(5), ReaderUtils.dpToPixels(5), borderPaint);
                else
                    canvas.drawBitmap(contentBitmap, ReaderUtils.dpToPixels(5), ReaderUtils.dpToPixels(16), borderPaint);
            }
			canvas.restore();
            // The frame is drawn at alpha 220 of 255 over the clipped content.
            borderPaint.setAlpha(220);
            if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
                canvas.drawBitmap(zoomBitmap, 0, 0, borderPaint);
            }
        }
		catch (Exception e) {
            LogUtils.debug(e);
        }
	}

	public void setContentBitmap(Bitmap b) {
		contentBitmap = b;
	}

	public void setMagnifierDown(boolean magnifierDown) {
		this.magnifierDown = magnifierDown;
		// Adds a rounded rect inset 3dp at left, top and right and 9dp at the bottom of the zoom
		// bitmap. It reads zoomBitmap, so setZoomBitmap must be called first.
		if (magnifierDown) {
			borderPath.addRoundRect(new RectF(ReaderUtils.dpToPixels(3), ReaderUtils
							.dpToPixels(3), zoomBitmap.getWidth()
							- ReaderUtils.dpToPixels(3), zoomBitmap
							.getHeight()
							- ReaderUtils.dpToPixels(9)), 5, 5,
					Path.Direction.CW);
		} else {
			borderPath.addRoundRect(new RectF(ReaderUtils.dpToPixels(3), ReaderUtils
							.dpToPixels(3), zoomBitmap.getWidth()
							- ReaderUtils.dpToPixels(3), zoomBitmap
							.getHeight()
							- ReaderUtils.dpToPixels(9)), 5, 5,
					Path.Direction.CW);
		}
	}

	public void setZoomBitmap(Bitmap b) {
		zoomBitmap = b;
        // Adds a rounded rect inset 3dp at left and top, 5dp at right and 13dp at the bottom.
        // Shapes added earlier stay in the path alongside it.
        borderPath.addRoundRect(new RectF(ReaderUtils.dpToPixels(3), ReaderUtils
                        .dpToPixels(3), zoomBitmap.getWidth()
                        - ReaderUtils.dpToPixels(5), zoomBitmap
                        .getHeight()
                        - ReaderUtils.dpToPixels(13)), 5, 5,
                Path.Direction.CW);
	}
}
