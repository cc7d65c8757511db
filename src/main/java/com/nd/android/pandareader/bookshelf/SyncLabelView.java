/*
 * Draws one line of text followed, when enabled, by a small icon, and sizes itself to hold both.
 * The text's pixel width is measured on each text change and cached. onMeasure builds the view
 * size and the icon's vertical offset from it, and onDraw paints the text from the left padding
 * with the icon after a fixed gap. Color comes from either a single color or a ColorStateList, and
 * a color filter set on the paint affects text and icon together.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.nd.android.pandareader.common.view.SuperView;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

public class SyncLabelView extends SuperView {
    /**
     * Gap between the text and the icon, 2dp converted to pixels.
     */
    private static final int iconSpacing = ReaderUtils.dpToPixels(2.0F);
    private String text = getResources().getString(R.string.syn_waitting);
    private int textColor = getResources().getColor(R.color.common_red);
    private float textSize = ReaderUtils.spToPx(14.0F);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showIcon;
    private int measuredWidth;
    private int measuredHeight;
    private Bitmap icon;
    private int iconWidth;
    private int iconHeight;
    private int textWidth;
    private ColorStateList textColorList;
    private int iconTop;
    
    public SyncLabelView(Context context) {
        this(context, null, 0);
    }

    public SyncLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SyncLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.btn_sync_more);
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        // Adding 0.5 before truncating rounds the measured width to the nearest pixel.
        textWidth = (int)(paint.measureText(text) + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a color list, the pressed state takes the list's color for the selected state,
        // falling back to textColor; otherwise the list's default color is used.
        if (textColorList != null) {
            if (isPressed()) {
                paint.setColor(textColorList.getColorForState(SELECTED_STATE_SET, textColor));
            } else {
                paint.setColor(textColorList.getDefaultColor());
            }
        } else {
            paint.setColor(textColor);
        }
        float left = getPaddingLeft();
        // The baseline is placed at y = textSize, independent of top padding.
        canvas.drawText(text, left, textSize, paint);
        left += iconSpacing + paint.measureText(text);
        if (showIcon) {
            canvas.drawBitmap(icon, left, iconTop, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the icon and gap is reserved even when showIcon is false; text 50, icon 20, gap
        // 4 and padding 8 on each side give width 90.
        measuredWidth = textWidth + iconWidth + iconSpacing + getPaddingLeft() + getPaddingRight();
        measuredHeight = (int)textSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Centres the icon vertically: height 40 with an icon of 20 gives iconTop 10.
        iconTop = (measuredHeight - iconHeight) >> 1;
    }
    
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint != null) {
            paint.setColorFilter(cf);
            invalidate();
        }
    }
    
    /**
     * Ids of zero or below are ignored; new text changes the width, so layout is requested as well
     * as a redraw.
     */
    public void setText(int resid, boolean showIcon) {
        if (resid > 0) {
            text = getResources().getString(resid);
            this.showIcon = showIcon;
            textWidth = (int)(paint.measureText(text) + 0.5f);
            requestLayout();
            invalidate();
        }
    }

    public void setText(String text, boolean showIcon) {
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
            this.showIcon = showIcon;
            textWidth = (int)(paint.measureText(text) + 0.5f);
            requestLayout();
            invalidate();
        }
    }

    /**
     * A single color replaces any color list set earlier.
     */
    public void setTextColor(int color) {
        textColor = color;
        textColorList = null;
        invalidate();
    }

    public void setTextColor(ColorStateList color) {
        textColorList = color;
        invalidate();
    }
    
    /**
     * textWidth is refreshed only by setText, so the measured width reflects a new size after the
     * next setText call.
     */
    public void setTextSize(int unit, int size) {
        textSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        invalidate();
    }
}
