/*
 * A page controller that manages a slide-in theme picker panel inside a ColorSetting host.
 * onCreate builds the panel, a three-column grid, and its in/out animations, and wires in the
 * listener objects. The host's assist label opens the panel (AssistClickListener). The panel's
 * Back button, the back key, or destruction closes it, each time restoring the host's original
 * layout and refreshing the label that shows the current skin name. The listeners reach into this
 * class through package-visible fields themeLayout, inAnimation, outAnimation and activity, and
 * call onStart to reload the grid, so these must stay reachable from the package.
 */
package com.nd.android.pandareader.setting.theme;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.setting.color.ColorSetting;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader_ssj.R;

public class ThemeFragment extends PageController
{
    private ThemeAdapter adapter;
    private View.OnClickListener assistClickListener;
    private View.OnClickListener backClickListener;
    private Animation.AnimationListener inAnimationListener;
    /**
     * Read by AssistClickListener to slide the panel in; its listener hides the host layout when
     * the slide finishes.
     */
    Animation inAnimation;
    private AdapterView.OnItemClickListener itemClickListener;
    private GridView gridView;
    private Animation.AnimationListener outAnimationListener;
    /**
     * Read by BackClickListener and used on the back key to slide the panel out.
     */
    Animation outAnimation;

    /**
     * Root of the panel, inflated in onCreate and null before then; every listener checks it for
     * null.
     */
    View themeLayout;
    
    /**
     * Only the listeners are made here because they need nothing but this reference. Views and
     * animations wait for onCreate, when the activity is available.
     */
    public ThemeFragment() {
        this.inAnimation = null;
        this.outAnimation = null;
        this.gridView = null;
        this.inAnimationListener = new ThemeInAnimationListener(this);
        this.outAnimationListener = new ThemeOutAnimationListener(this);
        this.backClickListener = new BackClickListener(this);
        this.itemClickListener = new ThemeItemClickListener(this);
        this.assistClickListener = new AssistClickListener(this);
    }
    
    /**
     * Acts only in a ColorSetting host. The view is looked up in the activity, not in the panel,
     * so it is the screen the panel covers.
     */
    final void setOriginLayoutVisible(final boolean visible) {
        if (this.activity != null) {
            if (this.activity instanceof ColorSetting) {
                final View view = this.activity.findViewById(R.id.theme_setting_origin_layout);
                if (view != null) {
                    int visibility;
                    if (visible) {
                        visibility = View.VISIBLE;
                    }
                    else {
                        visibility = View.GONE;
                    }
                    view.setVisibility(visibility);
                }
            }
        }
    }
    
    /**
     * Keeps the assist row's value text in step with the skin that SkinDrawableManager reports as
     * current.
     */
    final void updateAssistValue() {
        if (this.activity != null && this.activity instanceof ColorSetting) {
            final TextView textView = (TextView)this.activity.findViewById(R.id.theme_assist_value);
            if (textView != null) {
                textView.setText(SkinDrawableManager.getSkinDisplayName());
            }
        }
    }
    
    @Override
    public final void onStart() {
        super.onStart();
        if (this.adapter == null) {
            this.adapter = new ThemeAdapter(this.activity);
            this.adapter.setItems(SkinConfigCache.getInstance().getItems());
            if (this.gridView != null) {
                this.gridView.setAdapter(this.adapter);
            }
        }
        else {
            this.adapter.setItems(SkinConfigCache.getInstance().getItems());
            if (this.gridView != null) {
                this.gridView.setAdapter(this.adapter);
            }
        }
    }
    
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The panel is inflated unattached; the host gets it through getContentView.
        this.themeLayout = View.inflate(this.activity, R.layout.label_theme, null);
        this.inAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_right);
        // With fill-after off, a finished animation leaves no transform, so the view's visibility
        // alone decides what shows.
        this.inAnimation.setFillAfter(false);
        this.inAnimation.setAnimationListener(this.inAnimationListener);
        this.outAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.out_to_right);
        this.outAnimation.setFillAfter(false);
        this.outAnimation.setAnimationListener(this.outAnimationListener);
        ((TextView)this.themeLayout.findViewById(R.id.title)).setText(R.string.label_theme_assist);
        final Button button = (Button)this.themeLayout.findViewById(R.id.back);
        button.setText(R.string.common_button_return);
        button.setOnClickListener(this.backClickListener);
        (this.gridView = (GridView)this.themeLayout.findViewById(R.id.gridView)).setBackgroundResource(R.color.common_background);
        this.gridView.setCacheColorHint(this.activity.getResources().getColor(R.color.transparent));
        // A transparent selector and cache hint stop the default highlight; ThemeAdapter's
        // selector view marks the active skin instead.
        this.gridView.setSelector(this.activity.getResources().getDrawable(R.color.transparent));
        this.gridView.setNumColumns(3);
        this.gridView.setOnItemClickListener(this.itemClickListener);
        // The assist label and value text exist only in a ColorSetting layout. Other hosts get a
        // panel that nothing in this class opens.
        if (this.activity instanceof ColorSetting) {
            this.activity.findViewById(R.id.label_theme_assist).setOnClickListener(this.assistClickListener);
            this.updateAssistValue();
        }
    }
    
    @Override
    public final void setActive(final boolean active) {
        // The label is refreshed whenever the page becomes active or inactive, in case the skin
        // changed while it was away.
        super.setActive(active);
        this.updateAssistValue();
    }
    
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        int n = 0;
        boolean super1;
        // Back closes the theme panel first if it is showing
        switch (keyCode) {
            default: {
                n = 0;
                super1 = false;
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                n = 0;
                super1 = false;
                if (this.themeLayout != null) {
                    n = 0;
                    super1 = false;
                    // 0 is View.VISIBLE, so only an open panel takes the back press; otherwise it
                    // goes on to the superclass.
                    if (this.themeLayout.getVisibility() == 0) {
                        this.themeLayout.clearAnimation();
                        this.themeLayout.setVisibility(View.GONE);
                        this.themeLayout.startAnimation(this.outAnimation);
                        this.setOriginLayoutVisible(true);
                        this.updateAssistValue();
                        n = 1;
                        super1 = false;
                        break;
                    }
                    break;
                }
                break;
            }
        }
        if (n != 0 || super.onKeyDown(keyCode, event)) {
            super1 = true;
        }
        return super1;
    }
    
    @Override
    public final void onResume() {
        super.onResume();
    }
    
    @Override
    public final void onPause() {
        super.onPause();
    }
    
    @Override
    public final void onStop() {
        super.onStop();
    }
    
    @Override
    public final View getContentView() {
        // Null until onCreate has inflated the panel.
        return this.themeLayout;
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Also catches a panel that is still animating in or out. It is hidden at once, with no
        // out animation, so the host is not left with its original layout hidden.
        if (this.themeLayout != null && (this.themeLayout.getVisibility() == 0 || this.themeLayout.getAnimation() != null)) {
            this.themeLayout.clearAnimation();
            this.themeLayout.setVisibility(View.GONE);
            this.setOriginLayoutVisible(true);
            this.updateAssistValue();
        }
    }
}
