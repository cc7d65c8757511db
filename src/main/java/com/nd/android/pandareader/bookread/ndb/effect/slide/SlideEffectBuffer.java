package com.nd.android.pandareader.bookread.ndb.effect.slide;

import com.nd.android.pandareader.bookread.ndb.effect.EffectBuffer;

/**
 * Buffer of the page bitmaps for the flip effect (effect 1).
 */
public final class SlideEffectBuffer extends EffectBuffer {
}
