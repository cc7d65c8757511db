/*
 * Screen that exists only to show a download prompt for a pushed item. onCreate reads the message,
 * title, type and download URL from the launching intent's extras and then calls showDialog(200).
 * onCreateDialog builds a scrolling text body with the item's title, a download button, a cancel
 * button and a key listener, each listener receiving this activity. finish() also turns off the
 * closing transition.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;

/**
 * 推送应用的下载提示对话框.
 */
public class PushAppDialogActivity extends Activity {
    
    /**
     * Download address from the "lastVersionUrl" extra, trimmed of surrounding whitespace; null
     * when the extra is absent.
     */
    String downloadUrl;
    private String dialogContent;
    private String itemTitle;
    private int itemType;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // 200 is the only id built here; any other id goes to the superclass.
        case 200:
            ScrollView sv = new ScrollView(this);
            TextView t = new TextView(this);            
            
            
            t.setTextColor(this.getResources().getColor(R.color.common_black));
            t.setTextSize(20);
            t.setPadding(10, 10, 10, 10);
            t.setText(dialogContent);
            t.setScrollContainer(true);
            sv.addView(t);
            DialogBuilder builder = new DialogBuilder(this);
            builder.setView(sv);
            
            // Inside case 200 this test holds, so the title, both buttons and the key listener are
            // set on every dialog built here.
            if (id != -1) {
                builder.setTitle(itemTitle);
                builder.setPositiveButton(this.getResources().getString(R.string.download_immediately), new PushAppOkListener(this));
                builder.setNegativeButton(this.getResources().getString(R.string.cancel), new PushAppCancelListener(this));
                builder.setOnKeyListener(new PushAppKeyListener(this));
            }
            
            return builder.create();            
        default:
            break;
        }
        return super.onCreateDialog(id);
    }
    
    /**
     * 关闭窗体切换动画.
     */
    @Override
    public void finish() {
        super.finish();      
        overridePendingTransition(0, 0); 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent the fields stay null and the dialog shows empty text and title.
        Intent intent = this.getIntent();
        if (intent != null) {
            dialogContent = intent.getStringExtra("dialogContent");
            itemType = intent.getIntExtra("PushItemType", 0);
            itemTitle = intent.getStringExtra("PushItemTitle");
            downloadUrl = intent.getStringExtra("lastVersionUrl");
            
            if(downloadUrl != null) {
                downloadUrl = downloadUrl.trim();
            }
        }
        // The dialog is shown whether or not the extras were present.
        showDialog(200);
    }
    
    public PushAppDialogActivity() {
        
    }
}
