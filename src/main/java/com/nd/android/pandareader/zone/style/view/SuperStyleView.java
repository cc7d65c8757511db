/*
 * Base frame layout for style views that keeps per-item state in an extras bundle and routes form
 * clicks to a style click listener. The int, boolean and serializable setters write into extras
 * and then hand the whole bundle to the ItemStateChangedListener. setExtras swaps in a given
 * bundle and creates an empty one if none remains. Hit testing walks child views from the top of
 * the drawing order and reuses one Rect. The data loader, drawable loader, drawable cache and view
 * pool are held in fields set by plain setters.
 */
package com.nd.android.pandareader.zone.style.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.zone.style.BitmapDrawableCache;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

import java.io.Serializable;

public class SuperStyleView extends FrameLayout {

    private boolean recycled;
    private String stateKey;
    public ItemStateChangedListener onItemStateChangedListener;

    // 为样式赋值的对象
    public Bundle extras = new Bundle();
    /**
     * Reused by isHit so that hit tests allocate no Rect; it is created in the constructor, so it
     * exists before any hit test.
     */
    private Rect hitRect;

    public boolean hasNext = false;

    public StyleClickListener onStyleClickListener;
    public int modelCode = 0;

    public FormViewPool styleViewBuilder;
    public NdDataLoader dataPullover;
    public DrawableCache drawablePullover;
    protected BitmapDrawableCache drawableObserver;

    /**
     * Gives the view a new SuperStyleFormClickListener bound to this form and style, replacing any
     * earlier click listener; a null view is returned as null.
     */
    protected View bindClickListener(View view, NdDataConst.FormStyle style, FormEntity.StyleForm form) {
        if (view != null) {
            view.setOnClickListener(new SuperStyleFormClickListener(this, form, style, view));
        }
        return view;
    }

    // Returns the visible child hit at (x, y); a view that is not a group is returned as is
    protected final View findHitChild(View parent, int x, int y) {
        View child = parent;
        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                int count = group.getChildCount();
                // The walk goes from the last child down, which is the one drawn on top, so
                // overlapping children resolve to the topmost one.
                for (int i = count - 1; i >= 0; --i) {
                    child = group.getChildAt(i);
                    if (this.isHit(child, x, y)) {
                        return child;
                    }
                }
                // When no child contains the point, a group yields null.
                child = null;
            }
        }
        return child;
    }

    /**
     * Returns defaultValue when extras is null or lacks the key.
     */
    public final int getInt(String key, int defaultValue) {
        return this.extras != null ? this.extras.getInt(key, defaultValue) : defaultValue;
    }

    protected View getChildView(int position, int index) {
        return null;
    }

    /**
     * A null argument keeps the current bundle. The returned bundle is the one now held, so
     * callers can write into it directly.
     */
    public final Bundle setExtras(Bundle bundle) {
        if (bundle != null) {
            this.extras = bundle;
        }
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        return this.extras;
    }

    public final void putSerializable(String key, Serializable value) {
        if (this.extras != null) {
            this.extras.containsKey(key);
            this.extras.putSerializable(key, value);
            // Unlike the int and boolean setters, this one tells the listener only when extras
            // exists.
            if (this.onItemStateChangedListener != null) {
                this.onItemStateChangedListener.onStateChanged(this.extras);
            }
        }
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return this.extras != null ? this.extras.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * Writes false rather than removing the key, so a later getBoolean(key, true) reads false.
     */
    public final void resetBoolean(String key) {
        if (this.extras != null) {
            this.extras.putBoolean(key, false);
        }
        if (this.onItemStateChangedListener != null) {
            this.onItemStateChangedListener.onStateChanged(this.extras);
        }
    }

    /**
     * Flips a saved flag; one never saved counts as true, as the expand state is read
     * (getBoolean("item_show_extend", true)). The listener is told as in resetBoolean.
     */
    public final void toggleBoolean(String key) {
        if (this.extras != null) {
            // For example, an unset key reads true and is stored as false, and a second call
            // stores true.
            this.extras.putBoolean(key, !this.extras.getBoolean(key, true));
        }
        if (this.onItemStateChangedListener != null) {
            this.onItemStateChangedListener.onStateChanged(this.extras);
        }
    }

    /**
     * When extras is null, nothing is written, but the listener is still called and receives null.
     */
    public final void putInt(String key, int value) {
        if (this.extras != null) {
            this.extras.putInt(key, value);
        }
        if (this.onItemStateChangedListener != null) {
            this.onItemStateChangedListener.onStateChanged(this.extras);
        }
    }

    public final String getStateKey() {
        return this.stateKey;
    }

    public final boolean isRecycled() {
        return this.recycled;
    }

    /**
     * With a count of 5, only child 4 is the last child.
     */
    protected boolean isLastChild(int child, int count) {
        return child == (count - 1);
    }

    /**
     * Only VISIBLE views can be hit. getHitRect gives the rect in the parent's coordinates, so x
     * and y must use those coordinates too.
     */
    protected final boolean isHit(View view, int x, int y) {
        boolean hit = false;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.getHitRect(this.hitRect);
            hit = this.hitRect.contains(x, y);
        }
        return hit;
    }

    public SuperStyleView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors pass through here, so hitRect is always set before isHit runs.
     */
    public SuperStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hitRect = new Rect();
    }

    public void refresh() {
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setColorFilter(ColorFilter filter) {
    }

    public void setDataPullover(NdDataLoader pullover) {
        this.dataPullover = pullover;
    }

    public void setDrawableObserver(BitmapDrawableCache observer) {
        this.drawableObserver = observer;
    }

    public void setDrawablePullover(DrawableCache pullover) {
        this.drawablePullover = pullover;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setModelCode(int code) {
        this.modelCode = code;
    }

    public void setOnItemStateChangedListener(ItemStateChangedListener listener) {
        this.onItemStateChangedListener = listener;
    }

    public void setOnStyleClickListener(StyleClickListener listener) {
        this.onStyleClickListener = listener;
    }

    public void setRecycledFlag() {
        this.recycled = false;
    }

    public void setStateKey(String key) {
        this.stateKey = key;
    }

    public void setStyleViewBuilder(FormViewPool pool) {
        this.styleViewBuilder = pool;
    }

    /**
     * The framework call is skipped when the visibility is already the requested one.
     */
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }

}
