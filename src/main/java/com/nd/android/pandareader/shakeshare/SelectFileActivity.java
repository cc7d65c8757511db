/*
 * Screen for choosing files to share. It caps the file size and binds a FileListController to the
 * list, starting at the app storage directory. The back, complete, drawer and clear-selection
 * controls are wired to listener objects that each receive this activity.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

public class SelectFileActivity extends BaseActivity {
    String rootPath = null;
    String currentPath = null;
    FileListController fileBrowser = null;
    /**
     * 100 MiB: 100 * 1024 * 1024 = 104,857,600 bytes, which still fits in int range before
     * widening.
     */
    private static long DEFAULT_MAX_SIZE = 100 * 1024 * 1024; // 单位为B，100M
    private long maxSize = Long.MAX_VALUE; // 单位为B，默认无限大
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.shakeshare_select_file);
        
        Intent intent = getIntent();
        
        // Without the extra, maxSize stays Long.MAX_VALUE, so only the default cap applies.
        maxSize = intent.getLongExtra("ShakeShare_MaxSize", Long.MAX_VALUE);
        
        fileBrowser = new FileListController(this);
        
        // 通过Intent 传入的PackageSize 和目前状况下传输的最大的最大值范围： DEFAULT_MAX_SIZE 取较小值。
        fileBrowser.setMaxFileSize(Math.min(maxSize, DEFAULT_MAX_SIZE));
        
        rootPath = StoragePaths.getAppStorageDir(); // 设定文件列表的根目录
        File rootDir = new File(rootPath);
        
        ListView listview = (ListView) this.findViewById(R.id.filelist);
        fileBrowser.bind(listview, rootDir);
        
        SelectFileCallback callback = new SelectFileCallback(this);
        fileBrowser.setListener(callback);
        
        TextView tvSelectedCount = (TextView) findViewById(R.id.tv_selected_count);
        // The counter starts at zero, with 0 filled into the format argument.
        tvSelectedCount.setText(getResources().getString(R.string.shakeshare_selected_count, 0));
        
        TextView commonBack = (TextView) this.findViewById(R.id.common_back);
        commonBack.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        // Text is cleared so only the background drawable shows.
        commonBack.setText("");
        
        commonBack.setOnClickListener(new FolderUpClickListener(this));
        
        TextView commonComplete = (TextView) this.findViewById(R.id.right_view);
        
        commonComplete.setBackgroundResource(R.drawable.btn_topbar_edge_blue_selector);
        commonComplete.setText(R.string.pad_text_complete);
        commonComplete.setVisibility(View.VISIBLE);
        commonComplete.setOnClickListener(new CompleteClickListener(this));
        
        SlidingDrawer sliding = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        // Both drawer listeners, and the clear and touch listeners below, all get this activity to
        // act on.
        sliding.setOnDrawerCloseListener(new DrawerCloseListener(this));
        sliding.setOnDrawerOpenListener(new DrawerOpenListener(this));
        
        View btnCancel = sliding.findViewById(R.id.btn_cancel_select);
        btnCancel.setOnClickListener(new ClearSelectionClickListener(this));
        
        View drawContent = sliding.findViewById(R.id.content);
        drawContent.setOnTouchListener(new ContentTouchListener(this));
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onSkinChanged(boolean needRestart) {
        super.onSkinChanged(needRestart);
    }
    
    @Override
    protected void onPause() {
        // A pending load wait in the controller is reset on every pause, before the base onPause
        // runs.
        if (fileBrowser.isWaitingForLoad())
            fileBrowser.resetWaiting();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
}
