/*
 * Draws a page indicator along the bottom edge. It shows one dot per page with the current one
 * highlighted, or, when there are more pages than dots fit across the screen, a rounded label
 * reading current/total. The host sets the count and the index, and only setIndex requests a
 * redraw. Sizes are fixed in dp and sp and converted with the display metrics, once in the
 * constructor for the dots and on each draw for the label.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.nd.android.pandareader_ssj.R;

public class PagerIndicator extends View {
    private DisplayMetrics displayMetrics;
    private Paint paint;
    private int currentIndex;
    private int count;
    private float dotRadius;
    private float dotSpacing;
    private int maxDots;
    private int unselectedDotColor;
    private int selectedDotColor;
    private int textColor;
    private int backgroundColor;
    
    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        displayMetrics = getResources().getDisplayMetrics();
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        currentIndex = 0;
        count = 0;
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
        dotSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, displayMetrics);
        // Counts how many dots fit across the screen, each taking its diameter plus one gap, with
        // one extra leading gap: at density 3, 1080 px gives (1080 - 21) / 45 = 23.
        maxDots = (int) (((float) displayMetrics.widthPixels - dotSpacing) / (dotSpacing + 2 * dotRadius));
        unselectedDotColor = getResources().getColor(R.color.hintUnSel);
        selectedDotColor = getResources().getColor(R.color.hintSel);
        textColor = getResources().getColor(R.color.hintUnSel);
        // The label reverses the dot colors, with text in the unselected color on a background in
        // the selected color.
        backgroundColor = getResources().getColor(R.color.hintSel);
    }
    
    private void drawDots(Canvas canvas) {
        // Centers the row on the screen width, not the view width; the row spans count diameters
        // and count + 1 gaps.
        float startX = ((float)displayMetrics.widthPixels - 2 * count * dotRadius - (count + 1) * dotSpacing) / 2; 
        for (int i = 0; i < count; i++) {
            float cx = startX + 2 * i * dotRadius + (i + 1) * dotSpacing;
            // Dots sit one gap above the bottom of the view.
            float cy = getHeight() - dotSpacing;
            paint.setColor(i != currentIndex ? unselectedDotColor : selectedDotColor);
            canvas.drawCircle(cx, cy, dotRadius, paint);
        }
        
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (count > 0) {
            if (count > maxDots) {
                // The label is 1-based, so index 0 of 30 reads 1/30.
                String pagerText = (currentIndex + 1) + "/" + count;
                float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics);
                paint.setTextSize(textSize);
                float labelWidth = paint.measureText(pagerText);
                float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
                float labelRectWidth = padding * 2 + labelWidth;
                float labelRectLeft = getWidth() / 2 - labelRectWidth / 2;
                float labelRectRight = getWidth() / 2 + labelRectWidth / 2;
                // The box is the text size plus padding above and below, and it ends one dot
                // radius above the bottom.
                float labelRectTop = getHeight() - dotRadius - (padding * 2 + textSize);
                float labelRectBottom = getHeight() - dotRadius;
                RectF rect = new RectF(labelRectLeft, labelRectTop, labelRectRight, labelRectBottom);
                float rx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
                float ry = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
                paint.setColor(backgroundColor);
                canvas.drawRoundRect(rect, rx , ry, paint);
                // The text is centered on the screen width, while its box is centered on the view
                // width.
                float textLeft = ((float)displayMetrics.widthPixels - labelWidth) / 2;
                float textTop = getHeight() - dotRadius - 2 * padding;
                paint.setColor(textColor);
                canvas.drawText(pagerText, textLeft, textTop, paint);
            } else {
                drawDots(canvas);
            }
        }
    }

    public void setColorFilter(ColorFilter colorFilter) {
        if (paint != null) {
            paint.setColorFilter(colorFilter);
        }
    }

    public void setCount(int count) {
        // No redraw is requested here; setIndex requests one.
        this.count = count;
    }

    public void setIndex(int index) {
        this.currentIndex = index;
        invalidate();
    }
}
