/*
 * Backs a list of books obtained through shake-share, where each row shows a ShareItem's title,
 * sharer, a distance|time|date line and a cover. loadThumbnail looks for a cover in three places,
 * in order: a map from cover URL to a SoftReference of a bitmap, then a PNG in the temp storage
 * folder named from the URL, then an HTTP download. A downloaded cover is decoded, scaled, saved
 * back to that PNG and put in the map. getView shows a map hit directly; otherwise it shows the
 * default cover and starts a CoverDownloadThread for the URL.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.bookshelf.FileEntry;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.CommonUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ObtainedBookAdapter extends BaseAdapter
{
	// 用于resize图片。
	private int coverWidth, coverHeight;
	/**
	 * Target size for type 0 in loadThumbnail; every other type is scaled to coverWidth by
	 * coverHeight, which the constructor reads from the default cover drawable.
	 */
	private int thumbWidth, thumbHeight;

	private Context context = null;
	/**
	 * Holds ShareItem objects, cast by position in getView; getCount reads its size directly, so
	 * setBooks must run before the list is shown.
	 */
	private ArrayList books = null;

	/**
	 * Soft so the default cover can be reclaimed under memory pressure; getView reloads and
	 * rescales it when the reference has been cleared.
	 */
	private Reference defaultCoverRef = null;
	/**
	 * Maps a cover URL to a SoftReference of a Bitmap; loadThumbnail fills it and getView reads
	 * it, and both treat an entry whose bitmap was reclaimed as a miss.
	 */
	private HashMap coverCache = null;

	public ObtainedBookAdapter(Context context)
	{
		this.context = context;

		coverCache = new HashMap();

		// 取出预置默认cover图片的尺寸, 一次性读取。默认cover都是等比例缩放到这个尺寸的。 
		Bitmap defaultCoverBitmap = ((BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.default_cover)).getBitmap();

		coverWidth = defaultCoverBitmap.getWidth();
		coverHeight = defaultCoverBitmap.getHeight();

		defaultCoverRef = new SoftReference(defaultCoverBitmap);
	}
	
	/**
	 * Runs a GET through ReaderUtils' client and returns the response body stream for the caller
	 * to read and close; any exception is logged and gives null, which loadThumbnail treats as a
	 * failed download.
	 */
	private static InputStream openUrlStream(String sUrl)
	{
		try {
			DefaultHttpClient httpClient = ReaderUtils.newHttpClient();
			HttpGet get = new HttpGet(sUrl);
			HttpResponse response = httpClient.execute(get);
			return response.getEntity().getContent();
		} 
		catch (Exception e) { LogUtils.debug(e); }
		return null;
	}
	
	/*
	 * 读取图片，可以根据url来自动读取缓存或者下载远程图片
	 */
	public Bitmap loadThumbnail(final String url, final int type)
	{
		Bitmap cover = null;

		// A hit needs the key and a bitmap that BitmapUtils does not report invalid; a cleared
		// reference falls through to the disk and network steps.
		if (coverCache.containsKey(url)
				&& !BitmapUtils.isBitmapInvalid((Bitmap) ((SoftReference) coverCache
						.get(url)).get()))
		{
			cover = (Bitmap) ((SoftReference) coverCache.get(url)).get();
		}
		else
		{
			// Uses the same name the download step writes below, so a cover fetched once is found
			// on disk by later calls, even after its memory entry is reclaimed.
			String coverPath = StoragePaths
					.findExistingPath("/temp/" + BookFileUtils.toFileName(url)
							+ "_new.png");
			if (!TextUtils.isEmpty(coverPath)
					&& (new File(coverPath)).exists())
			{
				// A disk hit is used at the size it was saved with; this path does not rescale.
				cover = new BitmapDrawable(ApplicationInit.appContext.getResources(), coverPath).getBitmap();

				if (cover != null && coverCache != null)
				{
					// cache in memory
					coverCache.put(url, new SoftReference(cover));
				}
			}
			else
			{
				InputStream is = null;
				try
				{
					LogUtils.debug("image url:" + url);
					is = openUrlStream(url);

					if (is != null)
					{
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int count = 0;
						while ((count = is.read(buffer)) != -1)
						{
							os.write(buffer, 0, count);
							os.flush();
						}
						is.close();
						
						byte[] bytes = os.toByteArray();
						
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode only reads the image bounds without allocating pixels;
                        // the real decode uses ARGB_4444, which takes two bytes per pixel instead
                        // of four for ARGB_8888.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        
						// An OutOfMemoryError from decoding, scaling or saving is logged; if it
						// happens while scaling, cover still holds the unscaled decode and is
						// cached below.
						try
						{
							cover = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options); 
							if (cover != null)
							{
								// createScaledBitmap stretches to the exact size without keeping
								// the ratio. For example, with a 120x160 default cover, a 300x400
								// download of any type other than 0 becomes 120x160.
								if (type == 0)
									cover = Bitmap.createScaledBitmap(cover,
											thumbWidth, thumbHeight, true);
								else
									cover = Bitmap.createScaledBitmap(cover,
											coverWidth, coverHeight, true);

								String path = StoragePaths.resolveFilePath("/temp/" + BookFileUtils.toFileName(url) + "_new.png", 20971520L);
								
								if (!TextUtils.isEmpty(path))
								{
									// An old file is deleted and recreated; a failure to create it
									// is only printed, and the FileOutputStream attempt still
									// runs.
									File file = new File(path);
									if (file.exists())
										file.delete();
									try
									{
										file.createNewFile();
									}
									catch (IOException e1)
									{
										e1.printStackTrace();
									}

									FileOutputStream out = null;
									try
									{
										out = new FileOutputStream(file);
									}
									catch (FileNotFoundException e)
									{
										e.printStackTrace();
									}
									if (out != null)
									{
										cover.compress(
												Bitmap.CompressFormat.PNG, 100,
												out);
										try
										{
											out.flush();
										}
										catch (IOException e)
										{
											e.printStackTrace();
										}
										try
										{
											out.close();
										}
										catch (IOException e)
										{
											e.printStackTrace();
										}
									}
								}
							}
						} catch (OutOfMemoryError e)
						{
							LogUtils.error(e);
						}
					}
				}
				catch (MalformedURLException e)
				{
					LogUtils.error(e);
				}
				catch (IOException e)
				{
					LogUtils.error(e);
				}
				// Only a successful download is cached; on failure null is returned and nothing is
				// stored, so the next call tries the network again.
				if (cover != null && coverCache != null)
				{
					// cache in memory
					coverCache.put(url, new SoftReference(cover));
					LogUtils.debug("got a thumbnail bitmap: " + cover.getWidth() + ", " + cover.getHeight());
				}
			}
		}
		return cover;
	}
	
	public void setBooks(ArrayList books)
	{
		this.books = books;
	}

	@Override
	public int getCount()
	{
		return books.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group)
	{
		View ret = view;

		// 检查position是否正确
		if (position >= books.size())
		{
			ret = null;
		}
		else
		{
			ShareItem shareItem = (ShareItem) books.get(position);

			// 检查view是否可复用，如果可，则填充view并返回。
			if (ret == null)
			{
				ret = View.inflate(context, R.layout.shakeshare_bookitem_obtained, null);
			}

			// 书名
			TextView text = (TextView) ret.findViewById(R.id.tv_bookname);
			if (text != null)
			{
				String title = shareItem.getName();
				if (text != null)
				{
					// For an empty title this sets "" and replaces a null title with "", so
					// lastIndexOf always gets a string.
					if (TextUtils.isEmpty(title))
					{
						text.setText("");
						title = "";
					}

					// Only titles containing '.' reach setText here. For "abc.txt", index is 3, so
					// the title becomes "abc" and is shown as "《abc》" unless it already has title
					// marks.
					int index = title.lastIndexOf('.');
					if (index != -1)
					{
						title = title.substring(0, index);
						if (!CommonUtils.hasBookTitleMarks(title)) {
							title = "《" + title + "》";
						}
						text.setText(title);
					}
				}
			}

			// 分享用户
			TextView userText = (TextView) ret.findViewById(R.id.tv_shareduser);
			if (userText != null)
			{
				String username = shareItem.getShareUserName();	
				userText.setText(username);
			}
			
			// 距离|时间
			TextView distanceText = (TextView) ret.findViewById(R.id.tv_distance_and_time);
			if(distanceText != null)
			{
				// Joined as distance|shareTime|shareDate; for example, a distance of 150 gives
				// "150|" followed by the time and date strings.
				String distanceString = String.valueOf( shareItem.getDistance())+"|"+ shareItem.getShareTime() +"|"+ shareItem.getShareDate();
				
				distanceText.setText(distanceString);
			}

			// 封面
			ImageView imageView = (ImageView) ret.findViewById(R.id.img_book);
			if (imageView != null)
			{
				// The FileEntry tag carries the row's current position through setType; it is
				// reset on every bind, so a recycled ImageView always records the row it now
				// shows.
				Object tag = imageView.getTag();
				if (tag == null || !(tag instanceof FileEntry))
				{
					FileEntry entry = new FileEntry(position, null, "");
					entry.setType(position);
					imageView.setTag(entry);
				}
				else
				{
					FileEntry entry = (FileEntry) tag;
					entry.setType(position);
				}

				// 显示默认封面。
				final String url = shareItem.getCoverUrl();

				if (coverCache.containsKey(url)
						&& !BitmapUtils.isBitmapInvalid((Bitmap) ((SoftReference) coverCache
								.get(url)).get()))
				{
					imageView.setImageBitmap((Bitmap) ((SoftReference) coverCache
							.get(url)).get());
				}
				else
				{
					if (defaultCoverRef != null
							&& !BitmapUtils.isBitmapInvalid((Bitmap) defaultCoverRef
									.get()))
					{
						imageView
								.setImageBitmap((Bitmap) defaultCoverRef.get());
					}
					else
					{
						// 取预置默认cover图片。这是第二次取这张图了。
						Bitmap defaultCoverBitmap = ((BitmapDrawable) context
								.getResources().getDrawable(
										R.drawable.default_cover)).getBitmap();

						// resize预置默认cover图片。
						defaultCoverBitmap = Bitmap.createScaledBitmap(
								defaultCoverBitmap, coverWidth, coverHeight,
								true);

						defaultCoverRef = new SoftReference(defaultCoverBitmap);

						imageView.setImageBitmap(defaultCoverBitmap);
					}

					// A new thread starts on every bind that misses the cache, so returning to a
					// row whose cover has not loaded yet starts another download of the same URL.
					CoverDownloadThread thread = new CoverDownloadThread(this,
							url, new CoverLoadCallback(this, imageView, position));
					thread.start();
				}
			}

			SkinManager.getInstance().applyTextSkin(text, false);
		}

		return ret;
	}
}
