/*
 * Hosts the two download tabs in one page. selectTab embeds either the DownloadManager activity or
 * the DownloadAchieveManager activity through the local activity manager and adds its window view
 * to the download_view_body container. onCreate must assign that container before it selects the
 * loading tab, since both selectTab and createContainer use it. onSkinChanged reapplies the skin
 * drawables and colours to the tabs, the title bar and the page body.
 */
package com.nd.android.pandareader.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivityGroup;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader_ssj.R;

public class DownloadActivity extends BaseActivityGroup {

    /**
     * Set in onCreate from download_view_body; it holds the view of whichever tab activity is
     * showing.
     */
    private LinearLayout contentContainer = null;

    /**
     * Does nothing when the requested tab is already selected. Otherwise it empties the container,
     * deselects both tabs and marks the chosen one. Any id other than the loaded tab falls to the
     * default branch and shows the loading tab.
     */
    final void selectTab(int tabId) {
        if (!findViewById(tabId).isSelected()) {
            contentContainer.removeAllViews();
            findViewById(R.id.download_view_loading).setSelected(false);
            findViewById(R.id.download_view_loaded).setSelected(false);
            Intent intent = null;
            switch (tabId) {
            case R.id.download_view_loaded:
                findViewById(R.id.download_view_loaded).setSelected(true);
                // Each tab activity is started under its own id, Module1 or Module2, so the local
                // activity manager keeps the two apart.
                intent = new Intent(this, DownloadAchieveManager.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                contentContainer.addView(getLocalActivityManager().startActivity("Module2", intent).getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                break;

            default:
                findViewById(R.id.download_view_loading).setSelected(true);
                intent = new Intent(this, DownloadManager.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清掉
                contentContainer.addView(getLocalActivityManager().startActivity("Module1", intent).getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

        }
    }
    
    /** The tabs' pages go into the body of the download page. */
    @Override
    protected ViewGroup createContainer() {
        return contentContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toast and skin state are reset before any view is built.
        ToastUtil.init();
        SkinDrawableManager.resetSkin();
        // The no-title feature has to be requested before setContentView, as Android rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.download_view_layout);
        contentContainer = (LinearLayout) findViewById(R.id.download_view_body);
        TextView loading = (TextView) findViewById(R.id.download_view_loading);
        SkinDrawableManager.setViewBackground(loading, "topbar_tabs_left_selector");
        loading.setOnClickListener(new TabLoadingClickListener(this));

        TextView loaded = (TextView) findViewById(R.id.download_view_loaded);
        SkinDrawableManager.setViewBackground(loaded, "topbar_tabs_left_selector");
        loaded.setOnClickListener(new TabLoadedClickListener(this));

        findViewById(R.id.download_view_title_back).setOnClickListener(new BackClickListener(this));

        // The downloading tab is the one shown first.
        this.selectTab(R.id.download_view_loading);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSkinChanged(boolean byShake) {
        super.onSkinChanged(byShake);
        // Reapplies the tab drawables set in onCreate, plus the main background, title bar and
        // back button, so a skin change reaches every part of the page.
        SkinDrawableManager.setViewBackground(findViewById(R.id.download_view_loading), "topbar_tabs_left_selector");
        SkinDrawableManager.setViewBackground(findViewById(R.id.download_view_loaded), "topbar_tabs_left_selector");
        findViewById(R.id.download_view_main).setBackgroundColor(SkinDrawableManager.getColor("list_background"));
        SkinDrawableManager.setViewBackground(findViewById(R.id.download_view_titlebar), "default_title");
        SkinDrawableManager.setViewBackground(findViewById(R.id.download_view_title_back), "default_button_back_selector");
    }
    
}
