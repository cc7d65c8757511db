/*
 * Hosts the shake-share screens as an activity group. onCreate builds a four-tab bar, a
 * FrameLayout container that createContainer hands to the base class, and an options menu whose
 * first entry depends on the saved voice setting. The voice and share-location switches are stored
 * as booleans in the private "setting" preferences through static helpers, so they can be read or
 * changed without an instance. Children such as ShakeShareObtainedActivity call back through the
 * menu methods and closeActivity. showMineTab and closeActivity look for a ShakeShareActivity
 * first as the current child, then through ActivityStack, before acting.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.nd.android.pandareader.AbstractActivityGroup;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.CommonMenu;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

/**
 * 摇一摇分享ActivityGroup*/
public class ShakeShareGroup extends AbstractActivityGroup
{
    /**
     * Set in onCreate and null until then; createContainer returns whatever it holds.
     */
    private FrameLayout container;
    private TabGroup tabGroup;
    long lastTime = 0;  //  记录最后一次
    /**
     * Set by hideInfo and cleared only by resetInfoHiding, so it stays true from a hide until that
     * static helper runs.
     */
    boolean infoHiding = false;

    static void resetInfoHiding(ShakeShareGroup group)
    {
        group.infoHiding = false;
    }

    /**
     * Each setter writes with commit, which saves synchronously before returning; ShakeShare_Voice
     * reads as true when it was never saved.
     */
    public static void setVoiceOff()
    {
        ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ShakeShare_Voice", false).commit();   //  保存状态
    }
    public static void setVoiceOn()
    {
        ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ShakeShare_Voice", true).commit();   //  保存状态
    }
    public static boolean isVoiceOn()
    {
        return ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("ShakeShare_Voice", true);
    }
    /**
     * Location sharing reads as false until setShareLocationOn has been called.
     */
    public static boolean isShareLocation()
    {
        return ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("ShakeShare_ShareLocation", false);
    }
    public static void setShareLocationOn()
    {
        ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ShakeShare_ShareLocation", true).commit();   //  保存状态
    }
    public static void setShareLocationOff()
    {
        ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ShakeShare_ShareLocation", false).commit();   //  保存状态
    }
    
    //  菜单
    CommonMenu menu = null;
    /**
     * The listener objects are created with the group and reused by whichever menu onCreate
     * builds.
     */
    OnClickListener openVoiceListener = new OpenVoiceClickListener(this);
    OnClickListener closeVoiceListener = new CloseVoiceClickListener(this);
    private OnClickListener shareLocationListener = new ShareLocationClickListener(this);
    
    private TabChangeListener tabChangeListener = new GroupTabChangeListener(this);

    /**
     * 返回容器
     *
     * @return ViewGroup
     */
    @Override
    protected final ViewGroup createContainer()
    {
        return container;
    }
    
    /**
     * 处理界面事件，用于点掉菜单
     *
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
        // An open menu gets the first chance at each touch; when it reports the touch handled
        // outside itself, the event goes no further.
        if(menu != null && menu.handleOutsideTouch(ev))
            return true;
        
        return super.dispatchTouchEvent(ev);
    }
    
    public final void showMenu()
    {
        // Guarded so that a repeated show, or a call before onCreate has built the menu, does
        // nothing.
        if(menu != null && !menu.isShowing())
            menu.show(this);
    }
    
    public final void hideMenu()
    {
        if(menu != null && menu.isShowing())
            menu.hide();
    }
    
    public final boolean isMenuShowing()
    {
        return (menu != null && menu.isShowing());
    }
    
    /**
     * 加载摇一摇主界面
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.layout_shakeshare);
        
        container = (FrameLayout) findViewById(R.id.container);
        tabGroup = (TabGroup) findViewById(R.id.tabGroup);
        
        // The tabs are indexed 0 to 3 as share, other, mine and upload, and the change listener is
        // attached before tab 0 is selected.
        tabGroup.setTopMargin(ReaderUtils.dpToPixels(2.0F));
        tabGroup.setTabs(new TabItem(getString(R.string.label_shake_share), R.drawable.tab_shake_share_selector),
                         new TabItem(getString(R.string.label_shake_other), R.drawable.tab_shake_other_selector),
                         new TabItem(getString(R.string.label_shake_mine), R.drawable.tab_shake_mine_selector),
                         new TabItem(getString(R.string.label_shake_upload), R.drawable.tab_shake_upload_selector));
        tabGroup.setTabTitleColorStateListResource(R.color.tab_title_state_list);
        tabGroup.setThumbDrawableResource(R.drawable.tab_thumb_bg);
        tabGroup.setOnTabChangeListener(tabChangeListener);
        tabGroup.setSelectedTabIndex(0, false);
        
        //  加载菜单
        if(isVoiceOn())
        {
            // The first menu entry offers the opposite of the current voice state, with its
            // matching listener; the second entry is always the share-location item.
            menu = new CommonMenu(this,
                                  new int[]{ R.string.shakeshare_close_voice,
                                  R.string.shakeshare_cancel_sharelocation},
                                  new int[]{R.drawable.voice_close_selector, R.drawable.location_selector},
                                  new OnClickListener[]{closeVoiceListener, shareLocationListener});
        }
        else
        {
            menu = new CommonMenu(this,
                                  new int[]{ R.string.shakeshare_open_voice,
                                  R.string.shakeshare_cancel_sharelocation},
                                  new int[]{R.drawable.voice_open_selector, R.drawable.location_selector},
                                  new OnClickListener[]{openVoiceListener, shareLocationListener});
        }
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();
    }
    
    public final void showTabs()
    {
        if(tabGroup != null)
            tabGroup.setVisibility(View.VISIBLE);
    }
    
    public final void hideTabs()
    {
        if(tabGroup != null)
            tabGroup.setVisibility(View.GONE);
    }
    
    public final void showMineTab()
    {
        // The current child is tried first; failing that, ActivityStack is searched with
        // ActivityLookupCallback, and if neither yields a ShakeShareActivity nothing happens.
        Activity activity = getCurrentActivity();
        if(activity != null && activity instanceof ShakeShareActivity)
        {
            ((ShakeShareActivity)activity).switchTab(2);
            return;
        }
        //  null or not ShakeShareActivity
        ActivityStack.getInstance();
        activity = ActivityStack.findMatchingActivity(new ActivityLookupCallback(this));
        if(activity != null && activity instanceof ShakeShareActivity)
            ((ShakeShareActivity)activity).switchTab(2);
    }
    
    public final void showInfo()
    {
        // The info panel is a ViewStub inflated on first use; the touch listener is attached only
        // then, so repeated calls add no second listener.
        View view = findViewById(R.id.info_layout);
        if(view == null)
        {
            ((ViewStub) findViewById(R.id.viewStub_Info)).inflate();
            findViewById(R.id.info_layout).setOnTouchListener(new InfoTouchListener(this));
        }
        
        findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shakeshare_info_in);
        // The entry animation starts 300 ms after the call.
        animation.setStartOffset(300);
        findViewById(R.id.info_layout).startAnimation(animation);
    }
    
    public final void hideInfo()
    {
        // Expects showInfo to have inflated info_layout already, since before that findViewById
        // returns null; the view is set GONE before the exit animation is started on it.
        infoHiding = true;
        
        findViewById(R.id.info_layout).setVisibility(View.GONE);
        
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shakeshare_info_out);
        animation.setAnimationListener(new GroupAnimationListener(this));
        findViewById(R.id.info_layout).startAnimation(animation);
    }
    
    public final boolean isInfoShowing()
    {
        View view = findViewById(R.id.info_layout);
        // Returns false before the stub is inflated, because the view does not exist yet.
        return (view != null && view.getVisibility() == View.VISIBLE);
    }
    
    public final void closeActivity()
    {
        // Uses the same lookup order as showMineTab; only when no ShakeShareActivity is found does
        // the group finish itself instead of asking for exit confirmation.
        Activity activity = getCurrentActivity();
        if(activity != null && activity instanceof ShakeShareActivity)
        {
            ((ShakeShareActivity)activity).confirmExit();
            return;
        }
        //  null or not ShakeShareActivity
        ActivityStack.getInstance();
        activity = ActivityStack.findMatchingActivity(new ActivityLookupCallback(this));
        if(activity != null && activity instanceof ShakeShareActivity)
        {
            ((ShakeShareActivity)activity).confirmExit();
            return;
        }
        finish();
    }
}
