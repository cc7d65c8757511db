/*
 * Wraps a child form view chosen at bind time by the heroAreaType of the entity's first item,
 * which must be a StyleForm10. The child is created through styleViewBuilder, gets this view's
 * settings and listeners, is bound to the same entity, and becomes the layout view. Later data
 * changes and view-more listener updates are forwarded to it.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nd.android.pandareader.zone.style.BitmapDrawableCache;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.PaginationRefreshCallback;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm10;
import com.nd.netprotocol.NdDataConst.FormStyle;

public class StyleDetailHeroFormView extends FormView
{
    // -- Constructors
    public StyleDetailHeroFormView(Context context) {
        super(context);
    }
    public StyleDetailHeroFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // -- Propeties
    @Override
    public final Enum getStyle() {
        return FormStyle.DETAIL_HERO;
    }
    
    // -- FormView Methods
    @Override
    public final void onDataBound(Object data, Bundle extras) {
        super.onDataBound(data, extras);

        // The old child is dropped first, so if this bind builds no child, later changes and
        // listeners are not forwarded to a stale one.
        heroView = null;
        if (data != null && data instanceof FormEntity) {
            entity = (FormEntity) data;
            if (entity != null && entity.style == FormStyle.DETAIL_HERO) {
                // No child can be built without items or a styleViewBuilder; heroView then stays
                // null and setLayoutView receives null.
                if (entity.dataItemList != null && !entity.dataItemList.isEmpty() && styleViewBuilder != null) {
                    StyleForm styleForm = (StyleForm) entity.dataItemList.get(0);
                    if (styleForm != null && styleForm instanceof StyleForm10) {
                        StyleForm10 heroForm = (StyleForm10) styleForm;
                        heroView = styleViewBuilder.obtainFormView(getContext(), entity, heroForm.heroAreaType);
                        if (heroView != null) {
                            // The child receives this view's pagination flag, model code,
                            // pullover, style view, listeners and extras before binding, with a
                            // freshly created drawable cache of its own.
                            heroView.setHasNext(hasNext);
                            heroView.setModelCode(modelCode);
                            heroView.setDrawableObserver(BitmapDrawableCache.create());
                            heroView.setDrawablePullover(drawablePullover);
                            heroView.setStyleView(getStyleView());
                            heroView.setOnStyleLayoutMoreListener(styleLayoutMoreListener);
                            heroView.setOnStyleViewMoreListener(styleViewMoreListener);
                            heroView.setExtras(extras);
                            heroView.setOnStyleClickListener(onStyleClickListener);
                            // Data is set only after all configuration, so the child binds with
                            // its listeners and pullover already in place.
                            heroView.setData(entity, extras);
                            attachView(heroView, 128);
                        }
                    }
                }
            }
        }

        // param
        setLayoutView(heroView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Forwards changes to the current child, if one exists, after the base class handles them.
     */
    @Override
    public final void onDataChanged(Object data, Bundle extras) {
        super.onDataChanged(data, extras);
        if (heroView != null) {
            heroView.onDataChanged(data, extras);
        }
    }
    
    // -- Listener Methods
    public void setOnStyleViewMoreListener(PaginationRefreshCallback callback) {
        // The callback is stored on this view and also passed to the current child, so a listener
        // set after binding still reaches it.
        super.setOnStyleViewMoreListener(callback);
        if (heroView != null) {
            heroView.setOnStyleViewMoreListener(callback);
        }
    }

    // -- Members
    private FormView heroView;
    /**
     * The entity from the last FormEntity bind; it is passed to the builder and to the child's
     * setData.
     */
    private FormEntity entity;
}
