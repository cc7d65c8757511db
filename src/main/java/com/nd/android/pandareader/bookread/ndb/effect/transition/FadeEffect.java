/*
 * Cross-fades two page bitmaps taken from an EffectBuffer: prepare picks the pair and destination
 * rectangle, then each draw raises alpha and paints both until the fade completes. Touches are
 * never consumed.
 */
package com.nd.android.pandareader.bookread.ndb.effect.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.nd.android.pandareader.bookread.ndb.effect.BaseEffect;
import com.nd.android.pandareader.bookread.ndb.effect.EffectBuffer;

public final class FadeEffect extends BaseEffect {
    private int alpha;
    private Bitmap bitmapTop;
    private Bitmap bitmapUnder;
    private Rect rect1;
    private Rect rect2;

    @Override
    public final boolean prepare(EffectBuffer effectBuffer) {
        width = effectBuffer.getScreenWidth();
        duration = effectBuffer.getScreenHeight();
        // The value read into duration chooses the pair: 2000 puts next over back, 2001 puts next
        // over current, and anything else makes prepare fail.
        if (duration == 2000) {
            this.bitmapTop = effectBuffer.getNextBitmap();
            this.bitmapUnder = effectBuffer.getBackBitmap();
        } else if (duration != 2001) {
            return false;
        } else {
            this.bitmapTop = effectBuffer.getNextBitmap();
            this.bitmapUnder = effectBuffer.getCurrentBitmap();
        }
        this.alpha = 0;
        this.rect1 = new Rect(0, 0, this.bitmapTop.getWidth(), this.bitmapTop.getHeight());
        this.rect2 = new Rect(this.rect1);
        // Destination is the bitmap's own size shifted down by the buffer's vertical offset.
        this.rect2.offset(0, effectBuffer.getOffsetY());
        return true;
    }

    @Override
    protected final float getDistance() {
        return 30.0f;
    }

    @Override
    public final boolean handleTouch(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean draw(Canvas canvas) {
        // Alpha grows by computeStep() each frame and is clamped to 255, where draw returns true.
        this.alpha = (int) (((float) this.alpha) + computeStep());
        if (this.alpha > 255) {
            this.alpha = 255;
        }
        Paint paint = new Paint();
        Paint paint2 = new Paint();
        paint.setAlpha(255 - this.alpha);
        paint2.setAlpha(this.alpha);
        canvas.drawBitmap(this.bitmapTop, this.rect1, this.rect2, paint);
        // The top bitmap fades out as 255 - alpha while the lower one, drawn second, fades in.
        canvas.drawBitmap(this.bitmapUnder, this.rect1, this.rect2, paint2);
        return this.alpha == 255;
    }
}
