package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * A located point in a page: paragraph index, its line (charOffset, the paragraph's line slot) and that line's y.
 */
public final class TextPosition {
    final PageBitmap owner;

    public int paragraphIndex;

    public int charOffset;

    public float yOffset;

    public TextPosition( PageBitmap ownerBitmap ) {
        this.owner = ownerBitmap;
        this.paragraphIndex = 0;
        this.charOffset = 0;
        this.yOffset = 0.0F;
    }
}
