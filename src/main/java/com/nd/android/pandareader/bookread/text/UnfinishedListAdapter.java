/*
 * List adapter for unfinished books, where each row shows a cover and a title for an
 * UnfinishedBook taken either from a reading-history favorite or from a plain file. Covers come
 * from a HashMap of soft references keyed by path, or by title when there is no path. On a miss
 * the row shows a shared default cover and a CoverLoadTask is queued on the adapter's own
 * CoverLoaderThread, which fills the cache and updates the row later. The thread starts in the
 * constructor, and release stops it and recycles the cached bitmaps; setItems supplies the list
 * that getView reads.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.model.UnfinishedBook;
import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.bookshelf.DrawableWrapper;
import com.nd.android.pandareader.bookshelf.FileEntry;
import com.nd.android.pandareader.bookshelf.ShelfCoverCache;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class UnfinishedListAdapter extends BaseAdapter {
    
    /**
     * List of UnfinishedBook; while it is null the adapter reports zero rows.
     */
    private ArrayList items = null;
    
    private CoverLoaderThread loaderThread;
    
    private Bitmap defaultCover;
    /**
     * Cover size in pixels, also read by CoverLoadTask when it scales covers.
     */
    int coverWidth;
    int coverHeight;
    
    Activity activity; 
    /**
     * Maps a cache key to a SoftReference of a Drawable; CoverLoadTask writes it on the loader
     * thread and getView reads it on the UI thread.
     */
    HashMap   coverCache;

    
    public UnfinishedListAdapter(Activity activity) {
        this.activity = activity;
		// getDimension gives pixels as a float and the cast truncates, so 90.75 becomes 90.
		coverWidth = (int) this.activity.getResources().getDimension(R.dimen.recommend_default_width);
		coverHeight = (int) this.activity.getResources().getDimension(R.dimen.recommend_default_height);
        coverCache = new HashMap();
        loaderThread = new CoverLoaderThread(this); // 启动封面加载线程
        loaderThread.start();
    }

    /**
     * Returns first unless it is null or empty, so ("", "Book") gives "Book" and (null, null)
     * gives null.
     */
    static String firstNonEmpty(String first, String second) {
        return !TextUtils.isEmpty(first) ? first : second;
    }

    /**
     * Stops the loader thread and recycles the bitmaps behind DrawableWrapper entries; plain
     * drawables are left alone and no entries are removed from the map.
     */
    public final void release() {
        if (loaderThread != null) {
            loaderThread.quit();
        }

        if (coverCache != null) {
        	Iterator it = coverCache.keySet().iterator();
        	while(it.hasNext()) {
        		String key = (String)it.next();
        		// The soft reference may already be cleared, which gives null and is skipped.
        		Drawable drawable = ((SoftReference<Drawable>)coverCache.get(key)).get();
                // 回收所有没有被回收的Bitmap
                if (drawable != null && drawable instanceof DrawableWrapper) {
                    // The cast needs the wrapped drawable to be a BitmapDrawable; any other type
                    // throws ClassCastException here.
                    Bitmap bitmap = ((BitmapDrawable)((DrawableWrapper)drawable).getDrawable()).getBitmap();
                    // 回收此Bitmap对象
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
        	}
        
        }
    }
    public final void setItems(ArrayList items){
    	this.items =  items;
    }
    @Override
    public final int getCount() {
    	return (this.items == null) ? 0:this.items.size();
    }

    @Override
    public final Object getItem(int position) {
    	// With no list it returns Integer 0 instead of an item; otherwise an out-of-range position
    	// throws.
    	return (this.items == null) ?Integer.valueOf(0):this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
    	// Every row reports id 0, so ids don't tell rows apart.
    	return 0;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; every field below is set again on each bind, and
        // the tag's position is updated so pending loads for the old row are dropped.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.text_unfinish_item, null);
        }
        
        UnfinishedBook  item = (UnfinishedBook)this.items.get(position);
        FavoriteItem favorite = item.favoriteItem;
        File file = item.file;
        String filePath = null;
        String fileName = null;
        String title = null;
        
        // History entries take their name from the reader location's source when it is valid,
        // otherwise from the last path segment, which a book file name found by book id may
        // replace.
        if (favorite != null ) {
            String resourceUrl = favorite.getResourceUrl();
            String path = favorite.getPath();
            String bookId = favorite.getBookId();
            ReaderLocation location = new ReaderLocation(path);
            String name;
            if (location.isValid() && location.getSource() != null) {
                name = location.getSource();
            }
            else if (resourceUrl != null && (bookId != null && !bookId.equals("") || path.endsWith(".txt") || path.endsWith("gif"))) {
                // lastIndexOf returns -1 when there is no slash, and +1 turns that into 0, so the
                // whole path is used.
                name = path.substring(path.lastIndexOf("/") + 1);
                FavoriteStore favoriteStore = new FavoriteStore();
                favoriteStore.open();
                String bookName = ReaderUtils.getBookFileName(bookId);
                if (bookName == null) {
                    resourceUrl = "";
                }
                else {
                    name = bookName;
                }
                ReaderUtils.parseResourceUrl(resourceUrl);
                favoriteStore.close();
            }
            else if (resourceUrl != null && path.endsWith(".ndz")) {
                name = path.substring(path.lastIndexOf("/") + 1);
                resourceUrl.substring(4, resourceUrl.length() - 4);
            }
            else {
                name = path.substring(path.lastIndexOf("/") + 1);
            }
            fileName = BookFileUtils.getDisplayName(name);
            // The shown path, also the cache key, is the absolute form of the stored path, and it
            // is replaced by the resolved ".ndl" path when the book id yields a book file name.
            filePath = StoragePaths.getAbsolutePath(favorite.getPath());
            if (!TextUtils.isEmpty(favorite.getBookId())) {
                String bookName = ReaderUtils.getBookFileName(favorite.getBookId());
                if (!TextUtils.isEmpty(bookName)) {
                    filePath = StoragePaths.resolvePath(bookName + ".ndl");
                }
            }
            title = fileName;
        }
        else if(file != null){
        	// For plain files the cover text is the raw file name while the title is the display
        	// name.
        	title = BookFileUtils.getDisplayName(file.getName()); 
        	fileName = file.getName();
        	filePath = file.getAbsolutePath();
        }

        RecommendCoverView imgCover = (RecommendCoverView)convertView.findViewById(R.id.img_unfinish);
        imgCover.setTextSize(ReaderUtils.dpToPixels(10.0F));
        imgCover.setText(fileName);
        imgCover.setTextShow(true);
        
        TextView titleView = (TextView)convertView.findViewById(R.id.tv_unfinish);
        titleView.setText(title);
        Resources res = ApplicationInit.appContext.getResources();
        int textColor = AppSettings.getInstance().isLightTheme() ? R.color.common_black : R.color.uniform_dark_gray;
        titleView.setTextColor(res.getColor(textColor));

                
        // 设置封面对应的文件实体对象，以用于异步加载封面时对锚点的定位
        File logicFile = null;
		// An empty path leaves the entry's file null.
		if (!TextUtils.isEmpty(filePath)) {
			logicFile = new File(filePath);
		}
		// The FileEntry tag is reused on recycled views, and its type field stores the row
		// position that CoverLoadTask compares before it applies a cover.
		Object tag = imgCover.getTag();
		if(tag instanceof FileEntry) {
			FileEntry entry = (FileEntry) tag;
			entry.setType(position);
			entry.setFile(logicFile);
		}
		else {
			FileEntry entry = new FileEntry(position, logicFile, "");
			entry.setType(position);
			imgCover.setTag(entry);
		}

        // 赋值封面：优先从cache中取
        //   1. 缓存cache有：直接取出cache中的封面
        //   2. 缓存cache没有：启动异步加载，显示默认封面，正在加载
        String cacheKey = firstNonEmpty(filePath, title);
        // A hit needs an entry whose soft reference still holds a drawable that BitmapUtils
        // accepts; a cleared or invalid entry counts as a miss and is loaded again.
        if (coverCache.get(cacheKey) != null && !BitmapUtils.isDrawableInvalid(((SoftReference<Drawable>)coverCache.get(cacheKey)).get())) {
            Drawable drawable = ((SoftReference<Drawable>)coverCache.get(cacheKey)).get();
            if (drawable instanceof DrawableWrapper) {
                DrawableWrapper d = (DrawableWrapper)drawable;
                // The wrapper's flag decides whether the file-name text stays drawn over the
                // cover.
                imgCover.setTextShow(d.isFlag());
                imgCover.setImageDrawable(d.getDrawable());
            }
            else {
                imgCover.setImageDrawable(drawable);
            }
        }
        else {
            if (defaultCover == null) {
            	// Fetched once with null path and title at the row size, then shared by every row
            	// that waits for its load.
            	defaultCover = ShelfCoverCache.getInstance().getScaledCover(null, null, coverWidth, coverHeight);
            }
            // 先设置默认封面
            imgCover.setImageBitmap(defaultCover);
            
            if (loaderThread != null) {
            	// Each miss queues a task, so binding the same uncached row again queues another
            	// load; the position check in CoverLoadTask drops loads for rows that have been
            	// scrolled away.
            	loaderThread.enqueue(new CoverLoadTask(this, filePath, title, imgCover, position));
            }
        }
        
        return convertView;
    }

}
