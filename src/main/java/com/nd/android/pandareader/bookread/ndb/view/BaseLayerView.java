/*
 * Abstract base for overlay views on a reading page: a FrameLayout that optionally inflates a
 * subclass layout, owns a Handler for delayed messages, reports results through two optional
 * callbacks and can dim its background in steps. Construction calls getLayoutIdValue and then
 * setupView; subclasses then use the protected send, post and remove helpers with message numbers
 * they choose, and the callbacks fire only once set.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.file.ByteUtil;
import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.parser.ndb.element.CompressedTextElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

import java.io.IOException;

public abstract class BaseLayerView extends FrameLayout {
    /**
     * Current alpha of the grey background, stepped from 0 to 200 by 40.
     */
    int backgroundAlpha;
    private Callback callback;
    private Callback openLayerCallback;
    protected Handler handler;
    protected boolean onlineMode;
    protected int pageIndex = 0;
    protected float zoom = 1.0f;

    protected abstract int getLayoutIdValue();

    protected abstract void setupView(ViewGroup viewGroup);

    public BaseLayerView(Context context) {
        super(context);
        init();
    }

    public BaseLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BaseLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Runs inside the constructor, so a subclass's getLayoutIdValue and setupView execute
        // before its own field initializers; they must not depend on subclass fields.
        ViewGroup viewGroup = null;
        if (this.handler == null) {
            this.handler = new LayerHandler(this, (byte) 0);
        }
        // A positive layout id is inflated without a parent, added as a child and passed to
        // setupView; 0 or less passes null.
        if (getLayoutIdValue() > 0) {
            viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(getLayoutIdValue(), null);
            addView(viewGroup);
        }
        setupView(viewGroup);
        this.backgroundAlpha = 0;
    }

    // Raises the background dimming one step and schedules the next step until it reaches 200.
    static void stepBackgroundFade(BaseLayerView view) {
        // From 0 the alpha goes 40, 80, 120, 160, 200, each step scheduled 40 ms after the last;
        // at 200 the colour is reapplied and nothing more is scheduled.
        if (view.backgroundAlpha < 200) {
            view.backgroundAlpha += 40;
            view.sendDelayed(10000, 40);
        }
        view.setBackgroundColor(Color.argb(view.backgroundAlpha, 40, 40, 40));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOpenLayerCallback(Callback callback) {
        this.openLayerCallback = callback;
    }

    public View getView() {
        return this;
    }

    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    public void onReset() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    protected final void resendLater(Object obj) {
        // Replaces any pending message 3 so only the latest obj is delivered, 100 ms later.
        removeMessages(3);
        this.handler.sendMessageDelayed(obtainMessage(3, obj), 100);
    }

    protected final void removeMessages(int what) {
        // Tolerates a null handler, unlike the other helpers, which rely on init having created
        // it.
        if (this.handler != null) {
            this.handler.removeMessages(what);
        }
    }

    protected final void sendMessage(Message message) {
        this.handler.sendMessage(message);
    }

    protected final void postMessage(Object obj) {
        this.handler.sendMessage(this.handler.obtainMessage(1, obj));
    }

    protected void handleMessage(Message message) {
    }

    protected final void sendDelayed(int what, long delayMillis) {
        this.handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected final void postDelayed(int what, long delayMillis) {
        // Unlike sendDelayed, drops earlier pending messages with the same what first, so repeated
        // calls keep a single one pending.
        removeMessages(what);
        this.handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected final Message obtainMessage(int what, Object obj) {
        return this.handler.obtainMessage(what, obj);
    }

    protected final void notifySuccess(int result) {
        // Callbacks are optional; without one the result is dropped.
        if (this.callback != null) {
            this.callback.onSuccess(result);
        }
    }

    protected final void notifyOpenLayer(Layer layer) {
        if (this.openLayerCallback != null) {
            this.openLayerCallback.onSuccess(layer);
        }
    }

    public abstract void setBaseLayer(Layer layer, Object... args) throws IOException;

    /**
     * Returns {foreground colour, font size, background colour, flags}; flags bit 1 and
     * bit 2 come from the two style settings or element flags.
     */
    public static int[] getColors(Context context, CompressedTextElement element, boolean useElement) {
        int textColor;
        int size;
        int backgroundColor;
        int primaryFlag;
        int flags = 0;
        if (element == null || !useElement) {
            AppSettings settings = AppSettings.getInstance();
            textColor = context.getResources().getColor(android.R.color.black);
            // Without an element or when useElement is false, values come from app settings with font size
            // offset by 12.
            size = settings.getFontSize() + 12;
            backgroundColor = context.getResources().getColor(android.R.color.white);
            if (settings.getPrimaryStyle() != null) {
                primaryFlag = 1;
            } else {
                primaryFlag = 0;
            }
            if (settings.getSecondaryStyle() != null) {
                flags = 2;
            }
            flags |= primaryFlag;
        } else {
            textColor = ByteUtil.toArgbColor(element.textColor);
            size = element.fontSize;
            backgroundColor = ByteUtil.toArgbColor(element.backgroundColor);
            if (element.hasFlagTwo()) {
                primaryFlag = 1;
            } else {
                primaryFlag = 0;
            }
            if (element.hasFlagFour()) {
                flags = 2;
            }
            flags = primaryFlag | flags;
        }
        // Equal foreground and background would make text invisible, so both fall back to black on
        // white. With the primary style set and the secondary not, flags is 1; with both, 3.
        if (textColor == backgroundColor) {
            textColor = Color.BLACK;
            backgroundColor = Color.WHITE;
        }
        return new int[]{textColor, size, backgroundColor, flags};
    }

    public boolean isPageable() {
        return true;
    }

    /**
     * forward true asks about moving forward: allowed while pageIndex is below 4; backward needs pageIndex
     * above 0.
     */
    public boolean canTurnPage(boolean forward) {
        // isPageable is checked first, so a subclass that overrides it to return false blocks both
        // directions.
        if (!isPageable()) {
            return false;
        }
        if (forward) {
            if (this.pageIndex < 4) {
                return true;
            }
            return false;
        } else if (this.pageIndex <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public final void toggleBackgroundFade(boolean restart) {
        // true restarts the fade from transparent and schedules its first step in 40 ms; false
        // jumps to the final alpha 200 without changing backgroundAlpha.
        if (restart) {
            this.backgroundAlpha = 0;
            setBackgroundColor(Color.argb(this.backgroundAlpha, 40, 40, 40));
            sendDelayed(10000, 40);
            return;
        }
        setBackgroundColor(Color.argb(200, 40, 40, 40));
    }

    public Animation createScaleAnimation(double from, double to) {
        // Scales both axes from the from factor to the to factor around the view's centre,
        // computed with integer division; on a 480 x 800 view the pivot is (240, 400).
        // setFillAfter keeps the final scale after the 300 ms run.
        ScaleAnimation scaleAnimation = new ScaleAnimation((float) from, (float) to, (float) from, (float) to, (float) (getWidth() / 2), (float) (getHeight() / 2));
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(300);
        return scaleAnimation;
    }
}
