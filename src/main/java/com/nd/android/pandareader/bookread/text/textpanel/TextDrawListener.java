package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * A listener a TextDraw may hold; it is cleared when the view is released.
 */
interface TextDrawListener {
}
