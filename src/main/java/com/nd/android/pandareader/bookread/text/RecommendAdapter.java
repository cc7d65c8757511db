/*
 * Binds a list of BookInfo recommendations to rows showing a cover and a title. getView keeps a
 * row's cover when the view's tag already holds the same URL. Otherwise it takes a drawable from
 * bitmapCache, or shows a default cover and starts a CoverLoadThread that fills the cache and
 * posts the bitmap back. loadCoverBitmap reads covers from JPEG files under /temp/, or downloads
 * them and writes them there. setItems must be called before the list asks for counts or rows.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class RecommendAdapter extends BaseAdapter
{
    /**
     * Maps cover URL to SoftReference of Drawable. The collector may clear a reference under
     * memory pressure, so every get() result needs a null check.
     */
    HashMap bitmapCache;
    private Context context;
    /**
     * BookInfo objects; null until setItems is called.
     */
    private ArrayList items;

    public RecommendAdapter(Context context)
    {
        this.items = null;
        this.bitmapCache = new HashMap();
        this.context = context;
    }


    /**
     * Returns the cover for URL url, from the file under /temp/ named by BookFileUtils.getFileKey(url)
     * if it exists and is non-empty, else from the network; may return null.
     */
    static Bitmap loadCoverBitmap(String url)
    {

            Bitmap bitmap = null;
            // Reading here and writing below use the same relative name built from
            // BookFileUtils.getFileKey, so a cover saved on one call is found by the next.
            String cachedPath = StoragePaths.findExistingPath((new StringBuilder()).append("/temp/").append(BookFileUtils.getFileKey(url)).append(".jpg").toString());

            // A zero-length file counts as missing, so an empty earlier write leads to a fresh
            // download.
            if(!TextUtils.isEmpty(cachedPath) && (new File(cachedPath)).length() > 0L)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // ARGB_4444 stores 2 bytes per pixel instead of 4, halving memory per cover at the
                // cost of colour depth.
                options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_4444;
                try
                {
                    // Throwable is caught so errors such as OutOfMemoryError while decoding leave
                    // bitmap null instead of ending the worker thread.
                    bitmap = BitmapFactory.decodeFile(cachedPath, options);
                }
                catch (Throwable throwable)
                {
                    LogUtils.debug(throwable);
                }
            } else
            {
                bitmap = ReaderUtils.loadBitmapFromUrl(url);
                if(bitmap != null)
                {
                    // Cache the downloaded cover as a JPEG file
                    String savePath = StoragePaths.resolveFilePath((new StringBuilder()).append("/temp/").append(BookFileUtils.getFileKey(url)).append(".jpg").toString(), 0x1400000L);
                    // An empty save path skips writing; the downloaded bitmap is still returned.
                    if(!TextUtils.isEmpty(savePath))
                    {
                        File file = new File(savePath);
                        // An existing file is deleted and created again so the new JPEG replaces
                        // it completely.
                        if(file.exists())
                            file.delete();
                        try
                        {
                            file.createNewFile();
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                        }
                        FileOutputStream out = null;
                        try
                        {
                            out = new FileOutputStream(file);
                        }
                        catch(FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        // If the stream cannot be opened, the cover is returned without being
                        // saved.
                        if(out == null)
                            return bitmap;
                        // Quality 100 keeps the stored JPEG as close to the downloaded image as
                        // the format allows.
                        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
                        try
                        {
                            out.flush();
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            out.close();
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }


        return bitmap;

    }

	/**
	 * Recycles the bitmap behind each cached drawable whose soft reference has not been cleared.
	 * Each drawable is assumed to be a BitmapDrawable. The map entries are kept, so drawables from
	 * the cache must not be drawn after this call.
	 */
	public final void recycleCache()
	{
		if (this.bitmapCache == null) {
            return;
        }
		Iterator keyIterator = this.bitmapCache.keySet().iterator();
		while (keyIterator.hasNext())
		{
			SoftReference softReference = (SoftReference)this.bitmapCache.get((String)keyIterator.next());
			Drawable drawable = (Drawable)softReference.get();
			if (drawable != null)
			{
				Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
				if (bitmap != null && !(bitmap.isRecycled()))
					bitmap.recycle();
			}
		}

	}

  public final void setItems(ArrayList arrayList)
  {
    this.items = arrayList;
  }

  public final int getCount(){
    return this.items.size();
  }

  public final Object getItem(int position){
    return this.items.get(position);
  }

  /**
   * Rows have no stable ids; every item reports 0.
   */
  public final long getItemId(int position){
    return 0L;
  }

  /**
   * Reuses viewCache when it is given and inflates text_endrecommend_item otherwise; the row
   * layout must contain img_recommend as a RecommendCoverView and tv_recommend as a TextView.
   */
  public final View getView(int position, View viewCache, ViewGroup parent)
  {
    RecommendCoverView coverView = null;
    TextView txtView = null;
    View itemView = viewCache;
    if (itemView == null)
    {
        itemView = View.inflate(this.context, R.layout.text_endrecommend_item, null);
    }

    final BookInfo currentBook = (BookInfo)this.items.get(position);
    final String coverUrl = currentBook.imgUrl;
    coverView = (RecommendCoverView)itemView.findViewById(R.id.img_recommend);
    coverView.setTextSize(ReaderUtils.spToPx(10.0F));
    // CoverLoadThread compares this position with its own, so a load for a row the view no longer
    // shows is not posted to it.
    coverView.setPosition(position);
    Drawable cachedDrawable = null;
    String lastCoverUrl = null;
    Object tagObj = coverView.getTag();
    // A non-String tag means a new view; the tag is set to the current URL on every bind.
    if (tagObj instanceof String)
    {
        // For example, a fresh view bound to URL A has a non-String tag and loads A. Rebinding it
        // to A finds tag A and keeps the shown cover. Binding it to B finds tag A, sets tag B and
        // loads B.
        lastCoverUrl = (String)tagObj;
        coverView.setTag(coverUrl);
    }
    else
    {
        coverView.setTag(coverUrl);
    }
    // Reload when the view shows another cover or its bitmap has been recycled
    if (lastCoverUrl == null || !lastCoverUrl.equalsIgnoreCase(coverUrl)
            || (coverView != null) && (coverView.getDrawable() != null) && (((BitmapDrawable)coverView.getDrawable()).getBitmap() != null) && ((BitmapDrawable)coverView.getDrawable()).getBitmap().isRecycled())
    {
        // A cached drawable is used only while its soft reference still holds it and
        // BitmapUtils.isDrawableInvalid does not reject it.
        if (this.bitmapCache.containsKey(coverUrl))
        {
            Drawable innerDraw = (Drawable)((SoftReference)this.bitmapCache.get(coverUrl)).get();
            cachedDrawable = innerDraw;
            if (BitmapUtils.isDrawableInvalid(cachedDrawable))
            {
                cachedDrawable = null;
            }
        }

        if (cachedDrawable == null)
        {
            // Until the worker posts the bitmap, the row shows the default cover with the book
            // name set and setTextShow(true).
            coverView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.default_cover_recommend));
            coverView.setText(currentBook.bookName);
            coverView.setTextShow(true);
            // One thread is started per miss; binding the same URL again before the cache is
            // filled starts another.
            CoverLoadThread backendThread = new CoverLoadThread(this, coverUrl, coverView, position);
            backendThread.start();
        } else
        {
            coverView.setImageDrawable(cachedDrawable);
            coverView.setTextShow(false);
        }
    }
    txtView = (TextView)itemView.findViewById(R.id.tv_recommend);
    txtView.setText(currentBook.bookName);
    // The title colour is chosen from the night-mode setting on every bind, so recycled rows
    // follow a change of mode.
    boolean nightMode = AppSettings.getInstance().isNightMode();
    txtView.setTextColor(ApplicationInit.appContext.getResources().getColor(nightMode ? R.color.common_black : R.color.uniform_dark_gray));
    return itemView;
  }
}
