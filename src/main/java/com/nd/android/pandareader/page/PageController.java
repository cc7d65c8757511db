/*
 * Base for page objects that live inside a host Activity and receive forwarded lifecycle, key,
 * menu and result calls. Every hook here is a no-op or returns false or null, so subclasses
 * override only what they need. PageFactory sets activity and then calls onCreate. The show and
 * hide helpers act on whatever getContentView() returns and do nothing when it is null; the
 * waiting helpers forward to the host only when it is a BaseActivity.
 */
package com.nd.android.pandareader.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nd.android.pandareader.BaseActivity;

/**
 * 页控制类 负责管理所控制View生命周期. 
 */
public class PageController {
    
    /**
     * Protected, so PageFactory in this package can call it after setting activity.
     */
    protected void onCreate(Bundle savedInstanceState) {
        
    }
    
    /**
     * Set by PageFactory before onCreate; null on a controller built directly.
     */
    public Activity activity;
    
    public void setActive(
            boolean active) {
        
    }

    public void onStart() {
        
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu){
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item){
        return false;
    }

    public void onResume(){
    }

    public void onSaveInstanceState(Bundle outState){
    }

    public void onPause(){
    }

    public void onStop(){
    }

    /**
     * Null by default, which makes showView and hideView do nothing, isViewShown false, and lets
     * createAndAttach add no view.
     */
    public View getContentView(){
        return null;
    }

    public void onDestroy(){
        
    }

    public final void showView(){
        View view = getContentView();
        // Visibility is set only when it differs, so a shown view is not reset.
        if(view != null && view.getVisibility() != View.VISIBLE){
            view.setVisibility(View.VISIBLE);
        }
    }

    public final void hideView(){
        View view = getContentView();
        // GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
        if(view != null && view.getVisibility() != View.GONE){
            view.setVisibility(View.GONE);
        }
    }

    public final boolean isViewShown(){
        View view = getContentView();
        // An INVISIBLE view counts as not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public final void showWaiting() {
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(false, 1);
        }
    }

    public final void hideWaiting() {
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        }
    }

    public final boolean isWaiting() {
        // False when there is no host or the host is not a BaseActivity.
        if (activity != null && activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isWaiting();
        }
        return false;
    }
    
    public PageController() {
        
    }

    /** The page has come into view; nothing by default. */
    public void onViewShown() {
    }

    /** Reloads what the page shows; nothing by default. */
    public void refresh() {
    }

    /** Takes the page back to its first state; nothing by default. */
    public void reset() {
    }

    /** Runs a search given by the extras; nothing by default. */
    public void search(Bundle extras) {
    }
}
