/*
 * Lists downloadable typefaces, pages more in as the user scrolls, and routes a tap through
 * payment, download and unzip before the chosen typeface is saved. Almost all list work runs
 * through message codes posted to handler, a TypefaceMessageHandler that reads and writes this
 * activity's package-private fields, as the listener classes in the package also do. The download
 * service is bound in onResume and unbound in onPause, and its binder is kept in downloadBinder
 * with downloadListener as its callback. A purchase starts in purchaseTypeface;
 * TypefacePaymentHandler then either calls onPaymentFinished or reloads the list itself.
 */
package com.nd.android.pandareader.setting.color;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.download.DownloadTaskStore;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadHelper;
import com.nd.android.pandareader.download.DownloadListener;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.shakeshare.PullToRefreshListView;
import com.nd.android.pandareader.shakeshare.OnRefreshListener;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class TypefaceActivity extends BaseActivity
{
    /**
     * Current typeface list, replaced as a whole by the list-load callbacks and then pushed into
     * the adapter by message 1100; it may be null.
     */
    ArrayList<TypefaceEntity> entities;
    TypefaceAdapter adapter;

    
    ListView listView;
    PullToRefreshListView pullRefreshListView;
    PaymentHandler paymentOperation;
    
    String fontDirectory;
    /**
     * Number of rows the adapter shows; it starts at 10 in onCreate and grows by 10 for each
     * scroll-triggered page.
     */
    int loadedCount;
    /**
     * Time in milliseconds of the last scroll-triggered load, used to keep page loads at least 200
     * ms apart.
     */
    long lastLoadTime;
    /**
     * Last scroll state reported by the list; 0 means idle and blocks paging.
     */
    int scrollState;
    /**
     * Price of the typeface being bought, saved with the typeface by onPaymentFinished; -1 means
     * none is pending.
     */
    int selectedPrice = -1;
    ArrayList<DownloadData> pendingList;
    /**
     * Set to 7040 when onActivityResult handles that request code with a logged-in session;
     * resetRequestCode clears it to 0.
     */
    int requestCode;
    
    boolean loading;
    /**
     * True while a pull-to-refresh reload runs. Messages 1100 and 1500 clear it, and scroll paging
     * is skipped while it is set.
     */
    boolean refreshing = false;
    /**
     * When true, applying a typeface ends the activity with result -1 (RESULT_OK) right away.
     */
    boolean finishAtOnce;
    /**
     * Written by TypefacePaymentHandler.isPayable (0, 1 or 2) and read by its onPaySuccess to
     * choose the onPaymentFinished path.
     */
    int paymentState;
    
    /**
     * Stays null until the download service connects.
     */
    DownloadHelper downloadBinder = null;
    /**
     * Whether the bind in onResume succeeded; it guards the unbind in onPause.
     */
    private boolean serviceBound;
    private DownloadServiceConnection serviceConnection;
    
    private OnRefreshListener refreshListener = new PullRefreshListener(this);
    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
    /**
     * Created during field initialisation on the main thread, so every message it handles runs on
     * that thread's looper.
     */
    Handler handler = new TypefaceMessageHandler(this);
    DownloadListener downloadListener = new TypefaceDownloadListener(this);
    
    private AdapterView.OnItemClickListener itemClickListener = new TypefaceItemClickListener(this);
    View.OnClickListener actionListener = new TypefaceActionClickListener(this);
    private View.OnClickListener cancelListener = new CancelClickListener(this);
    private View.OnClickListener fileTransferListener = new FileTransferClickListener(this);
    private View.OnClickListener retryListener = new RetryClickListener(this);
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 7040 is handled. With a logged-in session, the typeface cache is
        // cleared, loadTypefaces is called with 10, and message 1000 starts a load thread;
        // otherwise the waiting dialog is just hidden.
        switch(requestCode) {
        case 7040:
            if(SessionManager.isLoggedIn()) {
                TypefaceManager.clearCache();
                TypefaceManager.loadTypefaces(10, false);
                this.requestCode = 7040;
                handler.sendEmptyMessage(1000);
            }else {
                hideWaiting();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_typeface_list);
        
        // Font directory with a trailing separator. It is the unzip target for downloads and is
        // also handed to the payment handler as its download URL.
        fontDirectory = getString(R.string.font) + File.separator;
        loadedCount = 10;
        loading = false;
        // First list, fetched with the starting count of 10; it may be null or shorter than that
        // count.
        entities = TypefaceManager.loadTypefaces(loadedCount, false);
        finishAtOnce = getIntent().getBooleanExtra("need_finish_at_once", true);
        
        adapter = new TypefaceAdapter(this);
        adapter.setLimit(loadedCount);
        adapter.setItems(entities);
        adapter.setItemClickListener(actionListener);
        adapter.setWifiClickListener(fileTransferListener);
        adapter.setShowWifiItem(getIntent().getBooleanExtra("need_show_wifibtn", true));
        
        ((TextView)findViewById(R.id.name_label)).setText(R.string.font_style);

        View v = findViewById(R.id.common_back);
        v.setOnClickListener(cancelListener);
        v.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        
        //上下拉动的列表，添加列表点击事件
        pullRefreshListView = (PullToRefreshListView)findViewById(R.id.typeface_list);
        pullRefreshListView.setBackgroundColor(getResources().getColor(R.color.transparent));
        pullRefreshListView.resetHeader();
        // Pull-to-refresh starts disabled; message 1500 enables it and 1700 disables it again.
        pullRefreshListView.setPullToRefreshEnabled(false);
        pullRefreshListView.setOnRefreshListener(refreshListener);
        
        listView = (ListView)pullRefreshListView.getAdapterView();
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(adapter);
        
        // A null or short first list, for example 7 entries against loadedCount 10, posts 1000 so
        // a load thread fetches the list.
        if(entities == null || entities.size() < loadedCount) {
            handler.sendEmptyMessage(1000);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        TypefaceManager.clearCache();
        
        if(entities != null) {
            // Removing the list's own elements empties it in place rather than just dropping the
            // reference.
            entities.removeAll(entities);
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Unbinds only when the bind in onResume succeeded. The last argument is false while
        // a download task is running.
        if(serviceBound) {
            ServiceBinder binder = ServiceBinder.getInstance();
            Context context = getApplicationContext();
            DownloadServiceConnection connection = serviceConnection;
            boolean flag = !DownloadTaskStore.hasRunningTask();
            binder.unbind(context, DownloadManagerService.class, connection, flag);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // A new connection is built on each resume, so the one unbound in onPause is the one from
        // the latest bind.
        serviceConnection = new DownloadServiceCallback(this);
        serviceBound = ServiceBinder.getInstance().bind(getApplicationContext(), DownloadManagerService.class, serviceConnection);
    }
    
    
    @Override
    public void onSkinChanged(boolean newskin)
    {
        super.onSkinChanged(newskin);
        
    }
    
    @Override
    public ActivityType getActivityType()
    {
        return ActivityType.typeface;
    }
    
    @Override
    public void finish()
    {
        super.finish();
    }
    
    public final void markLoading()
    {
        loading = true;
    }
    
    
    /**
     * Remembers the price for onPaymentFinished and starts payment with a new
     * TypefacePaymentHandler each time, passing fontDirectory as the download URL.
     */
    private void purchaseTypeface(TypefaceEntity entity)
    {
        selectedPrice = entity.getPrice();
        
        paymentOperation = new TypefacePaymentHandler(this, this, entity);
        paymentOperation.setDownloadUrl(fontDirectory);
        paymentOperation.startPayment();
    }
    
    // Hides the extra list item and queues a list update followed by a reload
    static void refreshList(TypefaceActivity activity)
    {
        activity.adapter.setShowExtraItem(false);
        activity.handler.sendEmptyMessage(1100);
        activity.handler.sendEmptyMessage(1600);
    }
    
    // Shows the radio button of the clicked row; a typeface that is not the current one is purchased
    static void selectTypeface(TypefaceActivity activity, View view)
    {
        // The clicked view's tag must be a TypefaceEntity and its parent must contain
        // btn_typeface_use_radio; the entity's file name is compared with the saved typeface to
        // choose between checking the radio and buying.
        TypefaceEntity tag = (TypefaceEntity)view.getTag();
        RadioButton button = (RadioButton)((View)view.getParent()).findViewById(R.id.btn_typeface_use_radio);
        button.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        if(tag.getFileName().equals(AppSettings.getInstance().getTypeface())) {
            button.setChecked(true);
        }else {
            button.setChecked(false);
            activity.purchaseTypeface(tag);
        }
    }
    
    // Either reloads the list when the typeface is not installed yet, or applies the chosen typeface
    static void onPaymentFinished(TypefaceActivity activity, PaymentEntity entity, boolean needReload)
    {
        activity.hideWaiting();
        if(needReload) {
            // Nothing is applied on this path, so the pending price is dropped; a typeface that is
            // already installed causes no reload at all.
            activity.selectedPrice = -1;
            if(!TypefaceManager.isInstalled(entity.getFileName())) {
                try {
                    activity.handler.sendEmptyMessage(1300);
                    // TypefaceListLoadCallback stores the fetched list and posts 1100, which also
                    // hides the waiting dialog shown by 1300.
                    TypefaceManager.fetchTypefaces(null, activity.loadedCount, new TypefaceListLoadCallback(activity));
                } catch (Exception e) {
                    LogUtils.debug(e);
                }
            }
        }else {
            // Saves the file name together with the price that purchaseTypeface recorded for this
            // purchase.
            AppSettings.getInstance().setTypeface(entity.getFileName(), activity.selectedPrice);
            activity.adapter.notifyDataSetChanged();
            if(activity.finishAtOnce) {
                activity.setResult(-1);
                activity.finish();
            }
        }
    }
    
    /**
     * Lets package classes reach the private purchaseTypeface.
     */
    static void startPurchase(TypefaceActivity activity, TypefaceEntity entity)
    {
        activity.purchaseTypeface(entity);
    }
    
    static void resetLoading(TypefaceActivity activity)
    {
        activity.loading = false;
    }
    
    static void resetRequestCode(TypefaceActivity activity)
    {
        activity.requestCode = 0;
    }
    
    /**
     * Unzips a finished download on a background thread, which reports back only through messages
     * 1300 and 1200.
     */
    public final void unpackTypeface(DownloadData vo)
    {
      new TypefaceUnpackThread(this, vo).start();
    }

    public final void refreshDownloadState()
    {
        // The null checks let this run before onCreate has built the adapter. Without the extra
        // item, 1500 restores it and enables pull-to-refresh; with it, 1800 only resets the
        // header.
        if(handler != null && adapter != null) {
          if(!adapter.isShowExtraItem()) {
              handler.sendEmptyMessage(1500);
          }else {
              handler.sendEmptyMessage(1800);
          }
      }
    }
    
    
}
