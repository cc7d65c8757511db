/*
 * Draws one line of text inside the padding box and, while scrolling is on, slides it left a small
 * step each frame, with a gap and a copy of its start appended so the run appears to wrap around.
 * When scrolling is off, the text fits, or the repeat limit is reached, it shows the text centered
 * instead, cut with an ellipsis if too wide. onDraw reads running, waiting, scrollOffset and
 * repeatCounter on every pass. scheduleScroll posts message 1010 to the handler after the delay,
 * and reset clears that message along with both flags. setText measures the text and clears both
 * cached strings, and it is the only place textWidth changes.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader.util.ReaderUtils;

/**
 *  跑马灯控件
 */
public class MarqueeTextView extends View {

    /**
     * Also used as the text height in setText, so vertical centering assumes the line is as tall
     * as the font size.
     */
    private static final float textSize = ReaderUtils.spToPx(16.0f);
    /**
     * Pixels added to scrollOffset on each scrolling draw, so the speed is this amount per frame.
     */
    private static final float scrollStep = ReaderUtils.dpToPx(0.5f);

    private String text;
    private float textWidth;
    private float textHeight;

    private String truncatedText;
    private String trailingText;
    private String scrollText;
    /**
     * Width of the ten-space gap that getScrollText puts before the repeated text; onDraw adds it
     * to the scroll limit so the gap also scrolls fully out.
     */
    private float spaceWidth;
    /**
     * When positive, onDraw scrolls further by this amount plus one more gap, and at the end of
     * that pass it drops the trailing text and calls reset.
     */
    private float extraOffset;
    private Paint paint;

    private boolean autoMarquee;
    private long delay;
    /**
     * -1 means no limit, 0 keeps the text static, and a positive value stops scrolling once
     * repeatCounter reaches it.
     */
    private int repeatCount = -1;
    boolean repeatToWindow;

    /**
     * Subtracted from the left padding when drawing, so negative values move the text right, as
     * getScrollLimit returns for narrow text.
     */
    float scrollOffset;
    long repeatCounter;

    boolean waiting;
    boolean running;
    
    private Handler handler = new ScrollHandler(this);

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    // 1010 is the message that starts the scrolling
    private void scheduleScroll() {
        // Removing the pending message first means a repeated call restarts the delay instead of
        // queueing a second message.
        if (handler.hasMessages(1010)) {
            handler.removeMessages(1010);
        }
        handler.sendEmptyMessageDelayed(1010, delay);
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void init() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(SkinDrawableManager.getColor("common_text"));
        spaceWidth = paint.measureText("          ");
    }

    /**
     * Computed once and cached in truncatedText; it is cleared when the text changes, but not when
     * the width changes.
     */
    private String getEllipsizedText() {
        if (TextUtils.isEmpty(truncatedText)) {
            int contentWidth = getContentWidth();
            if (contentWidth >= textWidth) {
                truncatedText = text;
            } else {
                final String ELLIPSIS = "...";
                float ellipsisWidth = paint.measureText(ELLIPSIS);
                float storedWidth = ellipsisWidth;
                // Reserves the ellipsis width up front, then adds characters one at a time until
                // the next would overflow; if even the first does not fit, only that character is
                // kept, with no ellipsis.
                for (int i = 0, length = text.length(); i < length; i++) {
                    float charWidth = paint.measureText(text, i, i + 1);
                    if (storedWidth + charWidth <= contentWidth) {
                        storedWidth += charWidth;
                    } else {
                        if (i > 0) {
                            truncatedText = text.substring(0, i) + ELLIPSIS;
                        } else {
                            truncatedText = text.substring(0, 1);
                        }
                        break;
                    }
                }
            }
        }
        return truncatedText;
    }

    // text appended after the original so the scrolling wraps around
    private String getScrollText() {
        boolean hasTrailing = !TextUtils.isEmpty(trailingText);
        // Rebuilt when empty, or when a trailing text was set after the cache was built.
        if (TextUtils.isEmpty(scrollText) || (hasTrailing && !scrollText.contains(trailingText))) {
            scrollText = hasTrailing ? "          " + trailingText : "";
            int contentWidth = getContentWidth();
            float storedWidth = 0;
            // Collects the leading characters that fit in the content width and appends them after
            // a gap; reaching the last character appends the whole text, so the visible width has
            // a continuous copy as the original scrolls off.
            for (int i = 0, length = text.length(); i < length; i++) {
                float charWidth = paint.measureText(text, i, i + 1);
                if (storedWidth + charWidth <= contentWidth && i < length - 1) {
                    storedWidth += charWidth;
                } else if (i > 0) {
                    scrollText = scrollText + "          " + text.substring(0, i + 1);
                    break;
                }
            }
        }
        return scrollText;
    }


    public final void reset() {
        running = false;
        waiting = false;
        scrollOffset = getScrollLimit();
        // With repeatToWindow the count restarts at 0, so each attach may scroll again; otherwise
        // a count of 0 becomes 1, so with repeatCount 1 the text stays static after a reset.
        repeatCounter =  repeatToWindow ? 0 : (repeatCounter == 0 ? 1 : repeatCounter);
        if (handler.hasMessages(1010)) {
            handler.removeMessages(1010);
        }
        invalidate();
    }

    public final boolean canScroll() {
        return scrollOffset < getScrollLimit();
    }

    public final float getScrollLimit() {
        int contentWidth = getContentWidth();
        // Narrow text gives a negative offset that centers it: content 300 and text 200 give -50,
        // drawing 50 px right of the left padding. Wider text starts flush left at 0.
        return (contentWidth < textWidth) ? 0 : (textWidth - contentWidth) / 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoMarquee) {
            scheduleScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(text))
            return;

        int width = getWidth();
        int height = getHeight();
        int contentWidth = getContentWidth();

        // Clipping to the padding box keeps the scrolled text out of the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());

        String textContent = text;
        if (!running || (textWidth <= contentWidth && extraOffset <= 0) || (repeatCount >= 0 && (repeatCount == 0 || repeatCounter >= repeatCount))) {
            scrollOffset = getScrollLimit();
            String ellipsized = getEllipsizedText();
            if (contentWidth < textWidth) {
                // Shifts left by half the spare width, so the ellipsized string is centered as
                // well.
                float diff = contentWidth - paint.measureText(ellipsized);
                scrollOffset -= diff / 2;
            }
            textContent = ellipsized;
        } else if (!waiting) {
            // Scrolling goes on until the whole text plus its gap has moved past the left edge,
            // with one step of slack.
            float limit = textWidth + getScrollLimit() + extraOffset + spaceWidth;
            if (extraOffset > 0) {
                limit += spaceWidth;
            }
            limit += scrollStep;
            if (scrollOffset <= limit) {
                scrollOffset += scrollStep;
            } else {
                if (extraOffset > 0) {
                    trailingText = "";
                    extraOffset = 0;
                    reset();
                    invalidate();
                }
                scrollOffset = getScrollLimit();
                // Wrapping back counts one completed pass, which the repeat check above compares
                // with repeatCount.
                repeatCounter++;
            }
            textContent += getScrollText();
            // Requesting another draw on every frame is what drives the animation while running.
            invalidate();
        }
        // The baseline sits at half of the height plus the font size, raised by 2 dp.
        canvas.drawText(textContent, getPaddingLeft() - scrollOffset, 
                 (height + textHeight) / 2 - ReaderUtils.dpToPx(2.0f), 
                         paint);
    }

    public void setAutoMarquee(boolean autoStart) {
        this.autoMarquee = autoStart;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setRepeatCount(int count) {
        if (repeatCount != count) {
            repeatCount = count;
            // A running marquee is rescheduled, so the new count takes effect after the delay.
            if (running) {
                scheduleScroll();
            }
        }
    }

    public void setRepeatToWindow(boolean repeatToWindow) {
        this.repeatToWindow = repeatToWindow;
    }

    public void setText(String text) {
        this.text = text;
        truncatedText = null;
        scrollText = null;
        // textWidth is left unchanged for empty text; onDraw draws nothing in that case.
        if (paint != null && !TextUtils.isEmpty(text)) {
            textWidth = paint.measureText(text);
        }
        textHeight = textSize;
    }

    public void setTextColor(int color) {
        if (paint != null) {
            paint.setColor(color);
            invalidate();
        }
    }
}
