/*
 * A transition with no animation: prepare always succeeds, touches are never consumed, and draw
 * paints nothing and reports completion at once.
 */
package com.nd.android.pandareader.bookread.ndb.effect.transition;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.nd.android.pandareader.bookread.ndb.effect.BaseEffect;
import com.nd.android.pandareader.bookread.ndb.effect.EffectBuffer;

public final class NoEffect extends BaseEffect {
    @Override
    protected final float getDistance() {
        // Fixed distance of 50, though draw here never calls computeStep().
        return 50.0f;
    }

    @Override
    public final boolean prepare(EffectBuffer effectBuffer) {
        return true;
    }

    @Override
    public final boolean handleTouch(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean draw(Canvas canvas) {
        return true;
    }
}
