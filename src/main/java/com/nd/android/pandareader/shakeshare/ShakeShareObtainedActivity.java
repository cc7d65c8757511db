/*
 * Shows a pull-to-refresh list filled by FetchShareListThread, which loadData starts with a page
 * number and a reset flag. The latitude, longitude and altitude come from the starting Intent.
 * When hosted in ShakeShareGroup, back-key closing and menu show or hide are routed to the parent
 * through package-level static helpers. Standalone, the activity simply finishes.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;

public class ShakeShareObtainedActivity extends BaseActivity
{
    ListView listView = null;
    LinearLayout footerView = null;
    ObtainedBookAdapter adapter = null;    
    ArrayList items = new ArrayList(); 
    String latitude = null;
    String longitude = null;
    String altitude = null;
    int pendingCount;

    /**
     * page starts at 1 and is set to 1 again in onCreate before the first load.
     */
    int page = 1;
    int currentIndex = -1;
    long lastLoadTime = 0;
    
    boolean loading = false;
    boolean hasMore = false;
    
    //  离开页面时调用
    final void closeSelf()
    {
        // Inside ShakeShareGroup, closing goes through closeActivity, which may ask
        // ShakeShareActivity to confirm exit; otherwise the activity finishes directly.
        Activity activity = getParent();
        if(activity != null && activity instanceof ShakeShareGroup)
            ((ShakeShareGroup)activity).closeActivity();
        else
            finish();
    }
    
    //  重新读取
    final void loadData(int page, boolean reset, boolean showWait)
    {
        // A waiting indicator is shown only when requested and none is already up, so overlapping
        // loads show a single indicator.
        if(!isWaiting() && showWait)
            showWaiting(false, 0);
        
        // The thread receives this activity, the page number and the reset flag; a new thread is
        // started on every call.
        new FetchShareListThread(this, reset, page).start();    //  读取
    }
    
    /**
     * These package-level static helpers let other classes reload without the waiting indicator
     * and reach the parent menu; the menu helpers return false or do nothing when the parent is
     * not a ShakeShareGroup.
     */
    static void loadDataQuietly(ShakeShareObtainedActivity activity, int page, boolean reset)
    {
        activity.loadData(page, reset, false);
    }
    
    static boolean isParentMenuShowing(ShakeShareObtainedActivity activity)
    {
        Activity parent = activity.getParent();
        return parent != null && parent instanceof ShakeShareGroup ? ((ShakeShareGroup)parent).isMenuShowing() : false;
    }
    
    static void hideParentMenu(ShakeShareObtainedActivity activity)
    {
        Activity parent = activity.getParent();
        if(parent != null && parent instanceof ShakeShareGroup)
            ((ShakeShareGroup)parent).hideMenu();
    }
    
    static void showParentMenu(ShakeShareObtainedActivity activity)
    {
        Activity parent = activity.getParent();
        if(parent != null && parent instanceof ShakeShareGroup)
            ((ShakeShareGroup)parent).showMenu();
    }
    
    Handler handler = new ObtainedListHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Navigation bar hiding applies only when Build.MODEL is exactly M040.
        if(Build.MODEL.equals("M040"))
        {
            ReaderUtils.hideNavigationBar(getWindow().getDecorView());
        }
        
        setContentView(R.layout.shakeshare_obtained_layout);
        
        // getStringExtra yields null for any coordinate the Intent lacks.
        latitude = getIntent().getStringExtra("key_latitude");
        longitude = getIntent().getStringExtra("key_longitude");
        altitude = getIntent().getStringExtra("key_altitude");
        
        //设置ListView
        PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        refreshListView.setNoneStyle(1);
        refreshListView.resetHeader();
        
        refreshListView.setBackgroundColor(getResources().getColor(R.color.transparent));
        refreshListView.setOnRefreshListener(new ObtainedRefreshListener(this));
        listView = (ListView) refreshListView.getAdapterView();
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setDrawSelectorOnTop(false);
        // The footer is inflated without a parent and added here; this method never calls
        // setAdapter, and older Android versions require footers to be added before it.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.shakeshare_list_footer, null);
        listView.addFooterView(footerView); 
        listView.setOnItemClickListener(new ObtainedItemClickListener(this));
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
        
        TextView tv = (TextView)findViewById(R.id.name_label);
        tv.setText(R.string.label_shake_mine);
        TextView backButton = ((TextView)findViewById(R.id.common_back));
        backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backButton.setText("");
        backButton.setOnClickListener(new BackClickListener(this));
        //  设置设置按钮
        TextView setButton = (TextView) findViewById(R.id.right_view);
        setButton.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
        setButton.setText(R.string.common_button_set);
        setButton.setVisibility(View.VISIBLE);
        setButton.setOnClickListener(new ShakeShareClickListener(this));
        
        // The first load resets the list and shows the waiting indicator.
        page = 1;
        loadData(page, true, true);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed after closeSelf, while other keys fall through to the base
        // class.
        boolean result = false;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                closeSelf();    //  关闭页面
                result = true;
                break;
        }
        return result || super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
    @Override
    public void onSkinChanged(boolean isNight) 
    {
        super.onSkinChanged(isNight);
    }
}
