/*
 * Slides two page bitmaps past each other horizontally: prepare picks the bitmaps and drawing area
 * from an EffectBuffer, and each draw advances position by computeStep(), splits the area at a
 * column derived from it and paints one bitmap on each side. draw returns true once position
 * reaches the right edge.
 */
package com.nd.android.pandareader.bookread.ndb.effect.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.nd.android.pandareader.bookread.ndb.effect.BaseEffect;
import com.nd.android.pandareader.bookread.ndb.effect.EffectBuffer;

public final class SlideEffect extends BaseEffect {
    private Bitmap mBitmap1;
    private Bitmap mBitmap2;
    private int mHeight;
    private int mOffsetY;
    private Paint mPaint;
    private float position;
    private int width2;

    @Override
    public final boolean prepare(EffectBuffer effectBuffer) {
        width = effectBuffer.getScreenWidth();
        duration = effectBuffer.getScreenHeight();
        // 2000 pairs next with back and 2001 pairs current with next; other values fail prepare.
        if (duration == 2000) {
            this.mBitmap1 = effectBuffer.getNextBitmap();
            this.mBitmap2 = effectBuffer.getBackBitmap();
        } else if (duration != 2001) {
            return false;
        } else {
            this.mBitmap1 = effectBuffer.getCurrentBitmap();
            this.mBitmap2 = effectBuffer.getNextBitmap();
        }
        this.position = 0.0f;
        this.mOffsetY = effectBuffer.getOffsetY();
        this.width2 = (int) effectBuffer.getRightEdge();
        // Drawn height excludes the vertical offset at the top and the bottom inset.
        this.mHeight = (int) ((effectBuffer.getBottomEdge() - ((float) this.mOffsetY)) - effectBuffer.getBottomInset());
        this.mPaint = new Paint();
        return true;
    }

    @Override
    protected final float getDistance() {
        return 40.0f;
    }

    @Override
    public final boolean handleTouch(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean draw(Canvas canvas) {
        float computeStep = computeStep();
        // Runs exactly once; the labeled block below lets the no-bitmap case skip drawing.
        for (int i = 0; i <= 0; i++) {
            this.position = (computeStep / 1.0f) + this.position;
            boolean finished;
            if (this.position >= ((float) this.width2)) {
                this.position = (float) this.width2;
                finished = true;
            } else {
                finished = false;
            }
            drawing: {
                int offset;
                // For 2000 the split column equals position, so mBitmap1 slides left; for 2001 it
                // is width2 - position, so the motion runs the other way. Without mBitmap1, or
                // with another value, nothing is drawn and draw returns true.
                if (duration == 2000 && this.mBitmap1 != null) {
                    offset = (int) this.position;
                    Log.i("next", "" + this.position);
                } else {
                    if (duration != 2001 || this.mBitmap1 == null) {
                        finished = true;
                        break drawing;
                    }
                    offset = (int) (this.width2 - this.position);
                    Log.i("previous", "" + this.position);
                }
                // With width2 480 and offset 120, columns 120-480 of mBitmap1 fill screen 0-360
                // and columns 0-120 of mBitmap2 fill 360-480, all shifted down by mOffsetY.
                Rect rect = new Rect(offset, 0, this.width2, this.mHeight);
                Rect rect2 = new Rect(0, 0, this.width2 - offset, this.mHeight);
                rect2.offset(0, this.mOffsetY);
                canvas.drawBitmap(this.mBitmap1, rect, rect2, this.mPaint);
                rect = new Rect(0, 0, offset, this.mHeight);
                rect2 = new Rect(this.width2 - offset, 0, this.width2, this.mHeight);
                rect2.offset(0, this.mOffsetY);
                canvas.drawBitmap(this.mBitmap2, rect, rect2, this.mPaint);
            }
            if (finished) {
                return true;
            }
        }
        return false;
    }
}
