/*
 * Builds a StyleLayout for an activity on first use and wires it to a form view pool, a data
 * loader, a drawable cache, and the panel's update and click listeners, then applies the current
 * skin. getView must run before loadZeroList, which does nothing until then. It must also run
 * before clicks can be routed, because the click listener checks styleBuilder.
 */
package com.nd.android.pandareader.bookshelf;

import android.app.Activity;
import android.view.View;

import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.view.StyleFormCallback;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.netprotocol.NdZoneConfigData;

public final class StylePanel {
    /**
     * Package-visible so that StyleClickListener can start activities from it.
     */
    Activity activity;
    private NdDataLoader dataPullover;
    private DrawableCache drawablePullover;
    private StyleLayout layout;
    private StyleClickListener styleClickListener;
    /**
     * Created in getView and null before that, which makes StyleClickListener ignore clicks.
     */
    FormViewPool styleBuilder;
    private StyleFormCallback styleListener;

    public StylePanel(Activity activity) {
        this.styleListener = new StylePanelListener(this);
        this.styleClickListener = new StyleClickListener(this);
        this.activity = activity;
    }

    public final View getView() {
        // Later calls return the same layout without wiring it again.
        if (this.layout == null) {
            if (this.layout == null) {
                this.layout = new StyleLayout(this.activity);
            }
            if (this.layout != null) {
                this.layout.setViewPageDampingSupport(false);
                this.styleBuilder = new FormViewPool();
                this.dataPullover = new NdDataLoader();
                this.drawablePullover = new DrawableCache();
                this.layout.setStyleUpdateListener(this.styleListener);
                this.layout.setDrawablePullover(this.drawablePullover);
                this.layout.setStyleViewBuilder(this.styleBuilder);
                this.layout.setDataPullover(this.dataPullover);
                // A top padding of 0 dp places the first style view flush with the top of the
                // layout.
                this.layout.setFristStyleViewTopPandding(ReaderUtils.dpToPixels(0.0f));
                this.layout.setOnStyleClickListener(this.styleClickListener);
                SkinManager.getInstance().apply(this.layout);
            }
        }
        return this.layout;
    }

    public final void loadZeroList() {
        if (this.layout != null) {
            // Loads the URL built for the "zerolisturl" key after the same zone mark replacement
            // that clicks use.
            this.layout.loadByUrlWithFlag(FormViewPool.replaceZoneMark(NdZoneConfigData.createReadbyteUrlByKey("zerolisturl")), false);
        }
    }
}
