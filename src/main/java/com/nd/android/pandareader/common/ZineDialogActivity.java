/*
 * Dialog prompt on a MagazineBaseActivity with no content view of its own. initData reads
 * "dialogContent", sets updateRequired when it equals the askForUpdate text and shows dialog 200.
 * onCreateDialog builds a scrolling text body and picks one of two button sets. The app-titled
 * download and cancel set with Result* listeners is used when VersionCheckThread has no pending
 * updates or the intent has no PushItemId. Otherwise a set shaped by the first pending PushItem
 * with Notify* listeners is used.
 */
package com.nd.android.pandareader.common;

import android.app.Dialog;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.PushItem;
import com.nd.android.pandareader.zone.VersionCheckThread;
import com.nd.android.pandareader_ssj.R;

public class ZineDialogActivity extends MagazineBaseActivity {
    
    boolean updateRequired = false;

    /** The buttons write their choice to the temp log when the developer config asks for logs. */
    boolean logEnabled = DeveloperConfig.getInstance().isLogEnabled();

    @Override
    protected final void initView() {}

    @Override
    protected final void initData() {
        // The intent must carry extras with a "dialogContent" string; without one the equals call
        // throws.
        final String dialogContent = this.getIntent().getExtras()
            .getString("dialogContent");
        if (dialogContent.equals(getResources().getString(R.string.softUpdate_label_askForUpdate))) {
            updateRequired = true;
        }

        // showDialog builds dialog 200 through onCreateDialog the first time and reuses it after
        // that.
        showDialog(200);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 200:
            ScrollView sv = new ScrollView(this);
            TextView t = new TextView(this);
            
            t.setTextColor(this.getResources().getColor(R.color.common_black));
            t.setTextSize(20);
            t.setPadding(10, 10, 10, 10);
            // The message is read from the intent again rather than passed from initData.
            t.setText(this.getIntent().getExtras()
                    .getString("dialogContent"));
            t.setScrollContainer(true);
            sv.addView(t);
            DialogBuilder builder = new DialogBuilder(this);
            builder.setView(sv);
            
            // A missing PushItemId reads as -1. Example: two pending updates and PushItemId 5 take
            // the else branch, titled from update 0.
            if (VersionCheckThread.pendingUpdates.size() <= 0 || this.getIntent().getIntExtra("PushItemId", -1) == -1) {            
                builder.setTitle(getString(R.string.app_name));
                // The resources field was set in MagazineBaseActivity.onCreate before initData
                // ran, so it is non-null here.
                builder.setPositiveButton(resources.getString(R.string.download_immediately), new ResultOkClickListener(this));
                builder.setNegativeButton(resources.getString(R.string.cancel), new ResultCancelClickListener(this));
                builder.setOnKeyListener(new ResultBackKeyListener(this));                
            } else {
                builder.setTitle(((PushItem) VersionCheckThread.pendingUpdates.get(0)).getTitle());
                // Type 0 gets no download button and a cancel-labelled negative button; any other
                // type gets download plus "buy later".
                if (((PushItem) VersionCheckThread.pendingUpdates.get(0)).getType() != 0) {
                    builder.setPositiveButton(resources.getString(R.string.download_immediately), 
                            new NotifyDownloadClickListener(this));
                }

                builder.setNegativeButton(((PushItem) VersionCheckThread.pendingUpdates.get(0)).getType() == 0 ? resources.getString(R.string.cancel) : resources.getString(R.string.btn_buy_later), new NotifyOkClickListener(this));
                builder.setOnKeyListener(new NotifyBackKeyListener(this));
            }
            
            return builder.create();            
        default:
            break;
        }
        return super.onCreateDialog(id);
    }
    
    public ZineDialogActivity() {
        
    }

   
}
