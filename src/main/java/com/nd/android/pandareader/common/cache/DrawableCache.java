/*
 * Handler that loads images for list rows through a soft-reference memory cache, a disk cache
 * under Images/<key>, and a background download. display checks memory and disk first. On a miss
 * it opens a pending set of view holders for the key and submits a DrawableLoadTask with a
 * DrawableCallback. The task calls fetchDrawable on the executor and posts MSG_DRAWABLE_LOADED
 * back here, and handleMessage hands the result to the callback, which binds it to the waiting
 * holders. buildKey joins the memory key, the disk file name and the pending-set key, so all three
 * must be built from the same filePath and url.
 */
package com.nd.android.pandareader.common.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Future;

public final class DrawableCache extends Handler {
    /**
     * Drops queued load results, so their listeners, including any DrawableCallback, are not run
     * for them.
     */
    public final void cancel() { removeMessages(MSG_DRAWABLE_LOADED); }

    public final void displayImage(AbsListView absListView, int pos, ImageView imageView, String szURL) {
        // URL-only variant: no file path, so the key is built from the URL alone.
        final ViewHolder viewHolder = new ViewHolder(absListView, pos, imageView, false, szURL);
        viewHolder.pullDrawableListener = null;
        display(null, viewHolder);
    }

    /**
     * Same flow, but the file path enters the cache key, and the 1001 and size arguments go into
     * the holder.
     */
    public final void displayImage(AbsListView absListView, int pos, ImageView imageView, String filePath, String szURL, PageSize size) {
        final ViewHolder viewHolder = new ViewHolder(absListView, pos, imageView, false, szURL, 1001, size);
        viewHolder.pullDrawableListener = null;
        display(filePath, viewHolder);
    }
    
    public final void display(String filePath, ViewHolder viewHolder) {
        // Holders already showing an image, or lacking a view or URL, are ignored; a null
        // pendingHolders disables display entirely.
        if (viewHolder == null || pendingHolders == null || viewHolder.isDrawableShowed || viewHolder.imageView == null || TextUtils.isEmpty(viewHolder.imageUrl)) return;
        final String key     = buildKey(filePath, viewHolder.imageUrl);
        Drawable drawable;

        // An existing pending set means a load for this key is already running, so no second task
        // is submitted and the holder just joins the set.
        if (!pendingHolders.containsKey(key)) {
            drawable = loadDrawable(filePath, viewHolder.imageUrl);
            // Memory and disk both missed: the empty set is registered before submitting, so later
            // calls for the same key take the join path above.
            if (BitmapUtils.isDrawableInvalid(drawable)) {
                pendingHolders.put(key, new HashSet<ViewHolder>());
                submitLoad(viewHolder.position, filePath, viewHolder.imageUrl, 0, new DrawableCallback(this, filePath));
            } else bindDrawable(viewHolder, drawable);
        }
        // After an immediate bind there is no set for the key, so the holder is not queued.
        final HashSet pendingSet = (HashSet)pendingHolders.get(key);
        if (pendingSet != null) pendingSet.add(viewHolder);
    }

    /**
     * Blocking load used by DrawableLoadTask on the executor thread. It returns a valid cached
     * drawable at once; otherwise it downloads, caches in memory and returns, and it falls back to
     * the given resource id (0 means none) when the result is null.
     */
    public final Drawable fetchDrawable(String filePath, String url, int drawableResoureId) {
        Drawable drawable;
        String imagePath;
        String tmpPath;
        File file;

        drawable = loadDrawable(filePath, url);
        if (!BitmapUtils.isDrawableInvalid(drawable)) return drawable;
        imagePath = buildImagePath(filePath, url);
        // Downloads into a timestamped temp file beside the final path and renames it only after a
        // successful, non-empty transfer, so a partial file never sits at the cache path.
        tmpPath = imagePath + "." + System.currentTimeMillis() + ".tmp";
        file = new File(tmpPath);

        final ResultMessage reqResult = DownloadClient.getDefault().postForm(url, tmpPath);
        // A result code of 0 with an empty or missing file yields no drawable and does not try the
        // second download.
        if (reqResult != null && reqResult.getCode() == 0) {
            if (file.exists() && file.length() > 0) {
                try {
                    file.renameTo(new File(imagePath));
                    final BitmapDrawable bitmapDrawable = new BitmapDrawable(imagePath);
                    final DisplayMetrics dm = ApplicationInit.appContext.getResources().getDisplayMetrics();
                    bitmapDrawable.setTargetDensity(dm);
                    drawable = bitmapDrawable;
                    synchronized (this) { if (drawableCache != null) drawableCache.put(buildKey(filePath, url), new SoftReference(drawable)); }
                } catch (Throwable th) {
                    LogUtils.error(th);
                }
            }
        } else {
            // When postForm fails, the bitmap is fetched directly; this drawable is kept only in
            // memory, not written to disk.
            final Bitmap bitmap = ReaderUtils.downloadBitmap(url);
            if (!BitmapUtils.isBitmapInvalid(bitmap)) {
                drawable = new BitmapDrawable(bitmap);
                synchronized (this) { if (drawableCache != null) drawableCache.put(buildKey(filePath, url), new SoftReference(drawable)); }
            }
        }
        if (drawable == null && drawableResoureId != 0) {
            drawable = ApplicationInit.appContext.getResources().getDrawable(drawableResoureId);
        }
        return drawable;
    }

    public final String cacheKeyFor(String filePath, String url) { return buildKey(filePath, url); }

    /**
     * Looks only in memory and disk with no file path; it never downloads.
     */
    public final Drawable getDrawable2(String imgUrl) {
        return loadDrawable((String)null, imgUrl);
    }

    /**
     * Runs the load on the shared executor. The listener is called on this handler's thread
     * through handleMessage, with the drawable or null.
     */
    public final Future submitLoad(int position, String filePath, String url, int drawableResourceId, PullDrawableListener pullDrawableListener) {
        return CacheFileUtils.getExecutor().submit(new DrawableLoadTask(this, position, filePath, url, drawableResourceId, pullDrawableListener));
    }

    public final Future submitLoad(String url, int drawableResourceId, PullDrawableListener pullDrawableListener) {
    	return submitLoad(-1, null, url, drawableResourceId, pullDrawableListener);
    }

    /**
     * Maps a key to a SoftReference of a Drawable; entries stay even after the garbage collector
     * clears the reference, and guarded by this object's lock.
     */
    private HashMap     drawableCache       = new HashMap();

    /**
     * Maps a key to the HashSet of ViewHolders waiting for that load; filled by display, emptied
     * by DrawableCallback.
     */
    HashMap             pendingHolders      = new HashMap();

    /**
     * Memo of path-and-url name to file name, so BookFileUtils.toFileName runs once per name.
     */
    private HashMap     pathCache           = new HashMap();

    @Override
    public final void handleMessage(Message msg) {
        DrawableMessage drawableLoadedMsg;
        if (msg.what == MSG_DRAWABLE_LOADED) {
            if (msg.obj != null && msg.obj instanceof DrawableMessage) {
                drawableLoadedMsg = (DrawableMessage)msg.obj;
                if (drawableLoadedMsg.listener != null) drawableLoadedMsg.listener.onDrawableLoaded(drawableLoadedMsg.drawable, drawableLoadedMsg.url);
            }
        }
    }

    final static int        MSG_DRAWABLE_LOADED         = 2220;

    /**
     * Holders with imageType 1001 and a shape get the bitmap scaled to shape width and height,
     * then rounded; others get the mutated drawable. Setting isDrawableShowed makes later display
     * calls skip this holder.
     */
    static void bindDrawable(ViewHolder viewHolder, Drawable drawable) {
        if (viewHolder == null || BitmapUtils.isDrawableInvalid(drawable) || viewHolder.imageView == null) return;
        if (viewHolder.imageType == 1001 && viewHolder.imageShape != null) {
            Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable)drawable).getBitmap(), viewHolder.imageShape.width, viewHolder.imageShape.height, true);
            Bitmap roundedBitmap = BitmapUtils.roundBitmap(bitmap, viewHolder.imageShape.width, viewHolder.imageShape.height);
            viewHolder.imageView.setImageBitmap(roundedBitmap);
        } else viewHolder.imageView.setImageDrawable(drawable.mutate());
        viewHolder.isDrawableShowed = true;
    }

    private String buildImagePath(String filePath, String url) {
        // Returns null for an empty URL; callers check the URL before using the path.
        return TextUtils.isEmpty(url) ? null : StoragePaths.resolveWritePath(String.format("Images/%1$s", buildKey(filePath, url)));
    }

    private synchronized String buildKey(String filePath, String url) {
        String key = null;
        try {
            // With a file path the name is path_url, else the url alone, so the same URL with and
            // without a path gives two separate entries.
            final String name = (TextUtils.isEmpty(filePath) ? "" : filePath + "_") + url + "";
            String cacheName;
            if (pathCache != null) cacheName = (String)pathCache.get(name);
            else cacheName = null;
            if (TextUtils.isEmpty(cacheName)) {
            	cacheName = BookFileUtils.toFileName(name);
                if (pathCache != null) pathCache.put(name, cacheName);
            }
            key = cacheName;
        } catch (Exception e) {
            LogUtils.error(e);
        }
        // Null when the name conversion throws.
        return key;
    }

    /**
     * Memory lookup first, then the disk file, which is decoded at the screen density and put back
     * into memory. It returns null when the URL is empty, both miss, or decoding throws.
     */
    public final Drawable loadDrawable(String filePath, String url) {
        Drawable d = null;
        if (!TextUtils.isEmpty(url)) {
            if (drawableCache != null) {
                String key = buildKey(filePath, url);
                SoftReference softReference;
                synchronized (this) { softReference = (SoftReference)drawableCache.get(key); }
                if (softReference != null) {
                    Drawable drawable = (Drawable)softReference.get();
                    // A cleared or invalid reference counts as a miss and falls through to disk.
                    d = BitmapUtils.isDrawableInvalid(drawable) ? null : drawable.mutate();
                }
            }
            if (BitmapUtils.isDrawableInvalid(d)) {
                String imagePath = buildImagePath(filePath, url);
                File file = new File(imagePath);
                if (file.exists()) {
                    try {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(imagePath);
                        DisplayMetrics dm = ApplicationInit.appContext.getResources().getDisplayMetrics();
                        bitmapDrawable.setTargetDensity(dm);
                        d = bitmapDrawable.mutate();
                        synchronized (this) { if (drawableCache != null) drawableCache.put(buildKey(filePath, url), new SoftReference(d)); }
                    } catch (Throwable th) {
                        LogUtils.error(th);
                    }
                }
            }
        }
        return d;
    }

    public final synchronized void clearCaches() {
        if (drawableCache != null && !drawableCache.isEmpty()) {
            // Recycles each still-reachable drawable before dropping the entries, so bitmaps
            // handed out earlier must no longer be drawn after this.
            for (Object entry: drawableCache.entrySet())
                if (entry != null && ((Map.Entry)entry).getValue() != null) BitmapUtils.recycleDrawableTree((Drawable)((SoftReference)((Map.Entry)entry).getValue()).get());
            drawableCache.clear();
        }
        // pendingHolders is left alone here; clearPending empties it separately.
        if (pathCache != null) pathCache.clear();
    }

    public final void clearPending() {
        if (pendingHolders != null && !pendingHolders.isEmpty()) {
            pendingHolders.clear();
        }
    }

    /** The number of drawables held. */
    public final synchronized int size() {
        // Counts entries, including those whose soft reference has already been cleared.
        return drawableCache.size();
    }
}
