/*
 * Base screen for magazine-style page viewers; concrete subclasses supply content loading,
 * position saving, page checks and result handling through the abstract hooks. onCreate clears the
 * bitmap pool, builds the page state and config, styles the title-bar buttons, and wires the skin
 * switcher and the menu controller. onPause saves the position unless isPaused is set, and
 * onDestroy releases the menu controller. The bookmark button's icon tracks the bookmark state.
 * Zoom controls are created lazily, and each show reschedules their hide task five seconds ahead
 * on hideHandler.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.nd.android.pandareader.SuperViewerActivity;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineConfig;
import com.nd.android.pandareader.bookread.ndb.view.BaseLayerView;
import com.nd.android.pandareader.common.BrightnessCallback;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.common.SkinChangeListener;
import com.nd.android.pandareader.common.SkinSwitcher;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.skin.TopBarBinding;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 组图浏览基类
 */
public abstract class MagazineViewActivity extends SuperViewerActivity {
    /**
     * Read by PageChangeResultCallback to pick the overlay action: 1 clears it, 0 applies it, and
     * any other value does nothing.
     */
    public int scrollMode = 0;
    
    /**
     * When true, onPause skips savePosition; on every other pause the position is saved.
     */
    public boolean isPaused = false;
    
    /**
     * Created in onCreate as PageViewState(1); its whole-mode flag is carried into a reopened
     * activity as the is_whole_mode extra.
     */
    public PageViewState pageState;
    protected MagazineConfig pageLoader;    
    protected View titleLayout;
    protected ZoomControls zoomControls; 
    
    protected View toolBar;
    protected Animation showAnimation;
    protected Animation hideAnimation;
    
    private SkinSwitcher screenHelper;
    
    protected View.OnClickListener menuItemClickListener = new MenuItemClickListener(this);
    
    /**
     * Hooks each concrete viewer implements: refresh calls reloadContent, onPause calls
     * savePosition, and PageChangeResultCallback passes every code below 10000 other than 100 to
     * handleResultCode.
     */
    protected abstract void reloadContent();
    protected abstract boolean handleResultCode(int code);
    protected abstract void savePosition();
    protected abstract BaseLayerView createLayerView();
    protected abstract void onPageSwitch();
    
    
    protected View.OnClickListener pageButtonClickListener = new PageButtonClickListener(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared bitmap pool is emptied first, before this screen builds its page state and
        // loads anything.
        BitmapPool.getInstance().clear();
        
        pageState = new PageViewState(1);
        pageLoader = new MagazineConfig(this);
        // settingContent is a superclass field that onResume and the night-mode methods read for
        // the full-screen setting, so it has to be assigned here before they run.
        settingContent = AppSettings.getInstance();

        toolBar = findViewById(R.id.tool);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
        titleLayout = findViewById(R.id.main_ezine_titleLayout);
        ((ImageView)findViewById(R.id.top_back)).setImageResource(R.drawable.btn_topbar_back_selector);
        
        ImageButton contentBtn = (ImageButton)findViewById(R.id.txt_content);
        contentBtn.setImageResource(R.drawable.dn_day_menu_top_content_selector);
        contentBtn.setBackgroundResource(R.drawable.dn_day_menu_top_btn_bg_selector);
        
        ImageButton bookmarkBtn = (ImageButton)findViewById(R.id.txt_bookmark);
        bookmarkBtn.setImageResource(R.drawable.dn_day_menu_top_bookmark_selector);
        bookmarkBtn.setBackgroundResource(R.drawable.dn_day_menu_top_btn_bg_selector);
        
            
        // Any failure while creating the skin switcher or the menu controller is only logged.
        // Either field can then stay null, which is why every later use checks for null first.
        try {
            screenHelper = SkinSwitcher.create(this);
            screenHelper.setOnChangeListener(screenTapListener);
            screenHelper.addViews(new View[] { titleLayout });
            
            menuController = BrightnessRegulator.create(this, (ViewGroup)findViewById(R.id.contentLayout1));
            menuController.init();
            menuController.setListener(menuVisibilityListener);
            
        } catch (Throwable e) {
            LogUtils.error(e);
        } 
        

           
        // All four text menu items share the same menuItemClickListener instance.
        findViewById(R.id.text_menu_item_1).setOnClickListener(menuItemClickListener);
        findViewById(R.id.text_menu_item_2).setOnClickListener(menuItemClickListener);
        findViewById(R.id.text_menu_item_3).setOnClickListener(menuItemClickListener);
        findViewById(R.id.text_menu_item_4).setOnClickListener(menuItemClickListener);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();   
        
        if (menuController != null) {
            menuController.release();            
        }
        if (screenHelper != null) {
        }
        
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();  
        if (!isPaused) {
            savePosition();
        }
        
        if (menuController != null) {
            menuController.pause();
        }
    }

    
    public final void refresh() {
        reloadContent();
    }
    
    /**
     * 重新打开自己 
     */
    protected final void reopenActivity() {
        finish();
        // finish() runs before the restart. The new intent copies the current one, is re-targeted
        // at this concrete class, and adds is_whole_mode as 1 or 0 so the whole-mode flag travels
        // with it.
        Intent newIntent = new Intent(getIntent());
        newIntent.setClass(getBaseContext(), getClass());
        newIntent.putExtra("is_whole_mode", pageState.isWholeMode() ? 1 : 0);
        startActivity(newIntent);
    }    
    
    /**
     * 删除书签
     * 
     * <br>功能简述:书签是第一页或者最后一页时不能删除书签
     */
    protected final boolean deleteBookmark() {
        boolean done = false;
        // Returns true only after the success toast has been shown and the icon reverted;
        // otherwise nothing changes and false is returned.
        if (hasNextPage() && hasPreviousPage()) {
            ToastUtil.show(
                    R.string.textBrowser_label_deleteSuccess,
                    Gravity.CENTER);
            unmarkBookmarked();
            done = true;
        }
        return done;
    }
    
    /**
     * Swaps in the selected bookmark drawable and asks the skin manager to refresh the button.
     * BookmarkResultCallback calls this on success.
     */
    public final void markBookmarked() {
        ((ImageButton)findViewById(R.id.txt_bookmark)).setImageResource(R.drawable.btn_txt_bookmark_select);
        SkinManager.getInstance().refreshView(findViewById(R.id.txt_bookmark),false);
    }
    
    
    /**
     * Restores the same default bookmark selector that onCreate sets, so the button looks unmarked
     * again.
     */
    protected final void unmarkBookmarked() {
        ((ImageButton)findViewById(R.id.txt_bookmark)).setImageResource(R.drawable.dn_day_menu_top_bookmark_selector);
        SkinManager.getInstance().refreshView(findViewById(R.id.txt_bookmark),false);
    }

    
    /**
     * These two checks gate deleteBookmark: both must be true for a delete to go ahead.
     */
    protected abstract boolean hasNextPage();    
    protected abstract boolean hasPreviousPage();
    
    /**
     * Returns true only if the menu was showing and has now been hidden. PageChangeResultCallback
     * treats a false result as the cue to apply or clear the night-mode overlay.
     */
    public final boolean hideMenu() {
        boolean hide = false;
        
        if (menuController != null && menuController.isShowing()) {
            menuController.hide();
            hide = true;
        }
        
        return hide;
    }
    
    /**
     * The mirror of hideMenu: it returns true only when a hidden menu is now shown, and false as
     * well when the controller failed to be created.
     */
    protected final boolean showMenu() {
        boolean show = false;
        
        if (menuController != null && !menuController.isShowing()) {
            menuController.show();
            show = true;
        }
        
        return show;
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the title bar is visible, the window flags are left untouched. Otherwise,
        // including when titleLayout is null, the full-screen setting decides whether
        // FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are both set or both cleared.
        if (titleLayout != null && titleLayout.getVisibility() == View.VISIBLE) {
            //显示菜单的时候
        } else {
            if (settingContent.isFullScreen()) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);   
            } else {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(lp);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    @Override
    public void onSkinChanged(boolean isDayTheme) {
        // The title bar gets the top-bar skin before the superclass applies the rest of the skin.
        SkinManager.getInstance().applySkin(TopBarBinding.class, titleLayout);
        super.onSkinChanged(isDayTheme);   
    }



    private SkinChangeListener screenTapListener = new ScreenTapListener(this);
    
    /**
     * Both overlay methods pass the current full-screen setting to the skin switcher, and both do
     * nothing if the switcher failed to be created in onCreate.
     */
    protected void applyNightMode() {
        if (screenHelper != null) {
            screenHelper.show(super.settingContent.isFullScreen());
        }
    }
    
    protected void clearNightMode() {
        if (screenHelper != null) {
            screenHelper.hide(super.settingContent.isFullScreen());
        }
    }

    /**
     * Runs hideZoomTask after the delay set in scheduleZoomHide.
     */
    Handler hideHandler = new HideZoomHandler(this);  

    private BrightnessRegulator menuController;
    protected BrightnessCallback menuVisibilityListener = new MenuVisibilityListener(this);

    /**
     * Builds the controls on the first call only: hidden, with zoom speed 0, holding the hide task
     * and the zoom-in and zoom-out listeners. Later calls return the same instance. Until this
     * method runs, zoomControls and hideZoomTask are both null.
     */
    protected final View getZoomControls() {
        if (zoomControls == null) {
            zoomControls = new ZoomControls(this);
            zoomControls.setVisibility(View.GONE);
            zoomControls.setZoomSpeed(0);
            
            
            hideZoomTask = new HideZoomRunnable(this);
            zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
            zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));
        }
        return zoomControls;
    }
    
    /**
     * Any pending hide task is removed first, so repeated shows keep pushing the hide back and the
     * controls disappear 5000 ms after the last show.
     */
    private void scheduleZoomHide() {
        hideHandler.removeCallbacks(hideZoomTask);
        hideHandler.postDelayed(hideZoomTask, 5000);
    }
    
    /**
     * Does nothing until getZoomControls has created the controls. They are shown and focused only
     * when currently GONE, but the hide timer restarts on every call.
     */
    protected final void showZoomControls() {
        if (zoomControls != null) {
            if (zoomControls.getVisibility() == View.GONE) {
                zoomControls.show();
                zoomControls.requestFocus();
            }
            scheduleZoomHide();
        }
        
    }

    
    /**
     * Assigned together with zoomControls. Because showZoomControls checks zoomControls first, a
     * null task is never posted.
     */
    protected Runnable hideZoomTask;    
    
}
