/*
 * Shows finished downloads. With selectedMode at -1 the list holds a FileListAdapter; once a mode
 * is chosen it holds the items DownloadTaskStore.queryItems returns for magazineCategory, shown
 * through an AchieveAdapter. The click and dialog listeners are built with this activity, and the
 * static helpers take it as an argument. Those helpers open a file by its ending, show the delete,
 * missing-file and operation dialogs, and delete the chosen item. onResume rebuilds the list each
 * time the page returns and after a delete. The Back key leaves a chosen category before it closes
 * the page.
 */
package com.nd.android.pandareader.download;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.bookread.unzip.ChapterLoader;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadAchieveManager extends BaseActivity {
    
    /**
     * Modes 0 to 5 name the chosen category, and onOptionsItemSelected turns each into a category
     * number. A selectedMode of -1 means no category is chosen.
     */
    private final int firstMode = 0;
    private final int secondMode = 1;
    private final int thirdMode = 2;
    private final int fourthMode = 3;
    private final int fifthMode = 4;
    private final int sixthMode = 5;
    
    private final int defaultMode = firstMode;
    
    /**
     * Category passed to DownloadTaskStore.queryItems in onResume while a mode is selected.
     */
    int magazineCategory;
    
    String[] bookTypes = null;
    
    ListView listView = null;
    
    /**
     * Index into selectedItems that deleteSelectedItem removes. It is checked against the list
     * bounds before use.
     */
    int lastSelectedIndex;
    
    int sortOrder;
    
    private AppSettings settings = null;
    /**
     * Relative font directory ending in a separator, set in onCreate. deleteFontFile resolves it
     * with StoragePaths.toAbsolutePath, so it can only work after onCreate has run.
     */
    String fontDirectory;
    
    int selectedMode = -1;
    
    /**
     * Items last returned by DownloadTaskStore.queryItems and handed to the AchieveAdapter.
     * onResume replaces this list each time it re-queries.
     */
    ArrayList selectedItems = null;
    
    /**
     * Built on first use by showDeleteDialog and reused afterwards.
     */
    CustomDialog deleteDialog;
    
    CustomDialog notExistDialog;

    CustomDialog operationDialog;
    
    DownloadServiceConnection serviceConnection = null;
    
    /**
     * Tries the lower-case .ttf name first and the .TTF name only when that file is missing. For
     * fontName "kai" it deletes fontDirectory + "kai.ttf" if present, else fontDirectory +
     * "kai.TTF". Nothing happens when neither exists.
     */
    static void deleteFontFile(DownloadAchieveManager manager, String fontName) {
        String fontPath = StoragePaths.toAbsolutePath(manager.fontDirectory) + fontName + ".ttf";
        File file = new File(fontPath);
        if (file.exists()) {
            file.delete();
        } else {
            // 扩展名可能为大写
            String upperCasePath = StoragePaths.toAbsolutePath(manager.fontDirectory) + fontName + ".TTF";
            File upperCaseFile = new File(upperCasePath);
            if (upperCaseFile.exists()) {
                upperCaseFile.delete();
            }
        }
    }
    
    /**
     * Hands the file to MagazineDispatchActivity as a view intent, with the file URI typed as
     * nd.android.file/ndb and the caller named in the from extra.
     */
    final void openNdbFile(File file) {
        Intent intent = new Intent(getBaseContext(), MagazineDispatchActivity.class);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "nd.android.file/ndb");
        intent.putExtra("from", "FileBrowser");
        startActivity(intent);
    }
    
    /**
     * Builds the start bundle for ChapterLoader from the favorite record saved for this path. When
     * a row exists, the chapter name comes from column 8, the location from column 2 and the
     * section offset from column 3. Otherwise only the path and a location of -2 are passed.
     */
    final void openBook(File file) {
        Bundle bundle = new Bundle();
        FavoriteStore favoriteStore = new FavoriteStore();
        favoriteStore.open();
        Cursor cursor = null;
        try {
            cursor = favoriteStore.queryByPath(file.getAbsolutePath());
            if ((cursor != null) && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bundle.putString("absolutePath", file.getAbsolutePath());
                bundle.putString("chapterName", cursor.getString(8));
                bundle.putLong("location", cursor.getLong(2));
                bundle.putInt("sectOffset", cursor.getInt(3));
            } else {
                bundle.putString("absolutePath", file.getAbsolutePath());
                bundle.putLong("location", -2L);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // Runs in finally, so the cursor and the store are released even when the query
            // throws.
            FavoriteStore.closeCursor(cursor);
            favoriteStore.close();
        }
        ChapterLoader.load(DownloadAchieveManager.this, bundle);
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AchieveItemLongClickListener(this);

    /**
     * Chooses the action by file ending: NDZ opens as a book, NDB opens through the magazine
     * viewer, and APK goes to ApkInstaller. TTF files are passed over silently, and any other
     * ending shows a toast naming the file. An empty path does nothing.
     */
    static void openFile(DownloadAchieveManager manager, File file) {
        String absolutePath = file.getAbsolutePath();
        if (!TextUtils.isEmpty(absolutePath)) {
            if (ReaderUtils.matchesFileEnding(absolutePath, R.array.fileEndingNDZ)) {
                manager.openBook(file);
            } else if (ReaderUtils.matchesFileEnding(absolutePath, R.array.fileEndingNDB)) {
                manager.openNdbFile(file);
            } else if (ReaderUtils.matchesFileEnding(absolutePath, R.array.fileEndingAPK)) {
                ApkInstaller.install(manager, file.getAbsolutePath());
            } else if (!ReaderUtils.matchesFileEnding(absolutePath, R.array.fileEndingTTF)) {
                Toast.makeText(manager, manager.getString(R.string.hint_type_other, file.getName()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    static void showFileNotExistDialog(DownloadAchieveManager manager) {
        // Built once and reused, so later calls only show the same dialog again.
        if (manager.notExistDialog == null) {
            manager.notExistDialog = new DialogBuilder(manager).useDefaultTitle()
                    .setMessage(manager.getString(R.string.download_filenotexit_label))
                    .setPositiveButton(manager.getString(R.string.common_button_confirm), new NotExistConfirmListener(manager))
                    .setNegativeButton(manager.getString(R.string.common_button_cancel), new NotExistCancelListener(manager)).create();
        }
        manager.notExistDialog.show();
    }

    static void showOperationDialog(DownloadAchieveManager manager) {
        // Unlike the other dialogs, this one is rebuilt on every call, with no item preselected
        // (-1).
        manager.operationDialog = new DialogBuilder(manager).setTitle(R.string.fileoperationtitle)
                .setSingleChoiceItems(R.array.magazineoperation, -1, new OperationItemClickListener(manager)).create();
        manager.operationDialog.show();
    }

    static void markUnbound(DownloadAchieveManager manager) {
        // isbind is not declared in this class, so this clears the field inherited from
        // BaseActivity.
        manager.isbind = false;
    }

    /** Deletes the file of the selected finished download and lists the category again. */
    static void deleteSelectedItem(DownloadAchieveManager manager) {
        // A null list or an index outside it makes the call do nothing, so a stale
        // lastSelectedIndex cannot throw here.
        if (manager.selectedItems != null && manager.lastSelectedIndex >= 0
                && manager.lastSelectedIndex < manager.selectedItems.size()) {
            Object item = manager.selectedItems.remove(manager.lastSelectedIndex);
            // Only File entries are removed from disk; any other entry is just dropped from the
            // list.
            if (item instanceof File) {
                ((File) item).delete();
            }
            // onResume rebuilds the list: with a mode selected it queries DownloadTaskStore again
            // and replaces selectedItems.
            manager.onResume();
        }
    }

    static void showDeleteDialog(DownloadAchieveManager manager) {
        if (manager.deleteDialog == null) {
            manager.deleteDialog = new DialogBuilder(manager)
                    .setMessage(manager.getString(R.string.common_dialog_delMsg))
                    .setPositiveButton(manager.getString(R.string.common_button_confirm), new DeleteConfirmListener(manager))
                    .setNegativeButton(manager.getString(R.string.common_button_cancel), new DeleteCancelListener(manager)).create();
        }
        manager.deleteDialog.show();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        bookTypes = getResources().getStringArray(R.array.book_type);
        settings = AppSettings.getInstance();
        // Kept relative here; deleteFontFile makes it absolute on each call.
        fontDirectory = getString(R.string.font) + File.separator;

        setContentView(R.layout.filebrowser_layout);
        
        listView = (ListView) findViewById(R.id.list);
        
        listView.setBackgroundColor(SkinDrawableManager.getColor("list_background"));
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        
        listView.setDivider(getResources().getDrawable(R.drawable.dotted_line_repeat));
        
        // A transparent cache colour hint keeps the skin background from being painted over while
        // the list scrolls.
        listView.setCacheColorHint(Color.TRANSPARENT);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        //断开service
        try {
            // Any exception from unbinding, such as when the connection was never bound, is
            // ignored, so closing the page cannot fail here.
            this.getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        // Back first leaves a chosen category by resetting selectedMode to -1 and showing a new
        // FileListAdapter, and only from that list does it close the page. Other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedMode != -1) {
                selectedMode = -1;
                listView.setAdapter(new FileListAdapter(this));
            } else {
                finish();
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 1000 is the clear entry added in onPrepareOptionsMenu. Each mode passes its own
        // category number to DownloadTaskStore.setCategory; for example, secondMode passes 10, the
        // number getTypeFromLabel gives for the cartoon label. The adapter is then emptied.
        if (item.getItemId() == 1000) {
            switch (selectedMode) {
            case firstMode:
                DownloadTaskStore.setCategory(this, 5);
                break;
            case secondMode:
                DownloadTaskStore.setCategory(this, 10);
                break;
            case thirdMode:
                DownloadTaskStore.setCategory(this, 7);
                break;
            case fourthMode:
                DownloadTaskStore.setCategory(this, 9);
                break;
            case fifthMode:
                DownloadTaskStore.setCategory(this, 12);
                break;
            case sixthMode:
                DownloadTaskStore.setCategory(this, 0);
                break;
            }
            ((AchieveAdapter) listView.getAdapter()).setItems(null);
            ((AchieveAdapter) listView.getAdapter()).notifyDataSetChanged();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The clear item is added only to an empty menu, so repeated calls don't stack copies, and
        // it is removed once no category is chosen.
        if (selectedMode != -1) {
            if (menu.size() == 0) {
                menu.add(0, 1000, 0, getString(R.string.common_button_clear));
            }
        } else {
            menu.removeItem(1000);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no mode a fresh FileListAdapter is set. Otherwise the items for magazineCategory
        // are queried again and handed to the current adapter, which must be an AchieveAdapter.
        if (selectedMode == -1) {
            listView.setAdapter(new FileListAdapter(this));
        } else {
            selectedItems = DownloadTaskStore.queryItems(magazineCategory, this);
            ((AchieveAdapter) listView.getAdapter()).setItems(selectedItems);
            ((AchieveAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }
    
    @Override
    public void onSkinChanged(boolean byShake) {
        super.onSkinChanged(byShake);
    }
	
}
