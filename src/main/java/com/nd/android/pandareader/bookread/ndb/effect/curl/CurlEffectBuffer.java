package com.nd.android.pandareader.bookread.ndb.effect.curl;

import com.nd.android.pandareader.bookread.ndb.effect.EffectBuffer;

/**
 * Buffer of the page bitmaps for the scroll effect (effect 4).
 */
public final class CurlEffectBuffer extends EffectBuffer {
}
