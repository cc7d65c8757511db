/*
 * Adapter that binds shared-book rows: a share hint, the title, distance and share time, a user
 * avatar and a book cover. Images use a map from URL to soft-referenced bitmap; on a miss
 * loadImageInto shows a default image and starts an ImageLoadThread with an ImageLoadCallback for
 * the view and row. loadThumbnail resolves a URL through the map, a scaled PNG copy in temporary
 * storage and then the network, filling both caches. clearCache recycles the cached bitmaps and
 * releases the map and item list.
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
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public final class ShareListAdapter extends BaseAdapter {
	private Context context = null;
	private boolean showOthersShared = false;
	/**
	 * ShareItem list shown by the rows; null until setItems and again after clearCache.
	 */
	private ArrayList items = null;
	
	/**
	 * Both defaults are held softly so their memory can be reclaimed; loadImageInto reloads a
	 * cleared one from resources.
	 */
	private Reference defaultAvatarRef = null; //默认的用户头像
	private Reference defaultCoverRef = null; //默认的书籍封面
	
	/** Cache of images, keeping a reference to them. */
	private HashMap bitmapCache;
	
	/**
	 * Target sizes come from the default avatar and cover drawables, so downloaded images are
	 * scaled to match the placeholders they replace.
	 */
	private int avatarWidth;
	private int avatarHeight;
	
	private int coverWidth;
	private int coverHeight;
	
	
	/**
	 * Decodes both default drawables once to record their sizes and seed the soft references; each
	 * resource must be a bitmap drawable or the cast throws.
	 */
	public ShareListAdapter(Context context, boolean showOthersShared) {
		super();
		
		this.context = context;
		this.showOthersShared = showOthersShared;
		this.bitmapCache = new HashMap();
		
		Bitmap avatarBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.default_avatar)).getBitmap();
		
		this.avatarWidth = avatarBitmap.getWidth();
		this.avatarHeight = avatarBitmap.getHeight();
		this.defaultAvatarRef = new SoftReference(avatarBitmap);
		
		Bitmap coverBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.default_cover)).getBitmap();
		
		this.coverWidth = coverBitmap.getWidth();
		this.coverHeight = coverBitmap.getHeight();
		this.defaultCoverRef = new SoftReference(coverBitmap);
	}
	
	/**
	 * Returns the response body of a GET request, or null if anything throws, with the error
	 * logged at debug level; the caller owns and closes the stream.
	 */
	private static InputStream openImageStream(String imgUrl) {
		InputStream inputStream = null;
		
		try {
		    HttpGet httpRequest = new HttpGet(imgUrl);
		     
		    HttpResponse httpResponse = ReaderUtils.newHttpClient().execute(httpRequest);
		    HttpEntity httpEntity = httpResponse.getEntity();
		    inputStream = httpEntity.getContent();
		} catch (Exception e){
		    LogUtils.debug(e);
		}
		
		return inputStream;
	}
	
	/**
	 * A valid cached bitmap is shown at once; otherwise the type's default (0 avatar, any other
	 * value cover) is shown, rebuilt from resources if its soft reference was cleared, and a new
	 * ImageLoadThread is started with a callback bound to this view and row index. Each miss
	 * starts its own thread, even for a URL already being fetched.
	 */
	private void loadImageInto(final String imgUrl, final ImageView img, final int type, final int idx) {
		Bitmap bookCover = null;
		
		if (bitmapCache.containsKey(imgUrl) && 
			!BitmapUtils.isBitmapInvalid((Bitmap) ((Reference) bitmapCache.get(imgUrl)).get())) {
			bookCover = (Bitmap) ((Reference) bitmapCache.get(imgUrl)).get();
			img.setImageBitmap(bookCover);
		} else {
			//type 为0时显示默认头像，否则显示默认封面
			if (type == 0) {
				if (defaultAvatarRef != null && 
					!BitmapUtils.isBitmapInvalid((Bitmap) defaultAvatarRef.get())) {
					img.setImageBitmap((Bitmap) defaultAvatarRef.get());
				} else {
					bookCover = ((BitmapDrawable) context.getResources()
							.getDrawable(R.drawable.default_avatar)).getBitmap();
					
					defaultAvatarRef = new SoftReference(bookCover);
					img.setImageBitmap(bookCover);
				}				
			} else {				
				if (defaultCoverRef != null && 
					!BitmapUtils.isBitmapInvalid((Bitmap) defaultCoverRef.get())) {
					img.setImageBitmap((Bitmap) defaultCoverRef.get());
				} else {
					bookCover = ((BitmapDrawable) context.getResources()
							.getDrawable(R.drawable.default_cover)).getBitmap();
					
					defaultCoverRef = new SoftReference(bookCover);
					img.setImageBitmap(bookCover);
				}
			}				
			
			ImageLoadCallback handler = new ImageLoadCallback(this, img, idx);
			ImageLoadThread t = new ImageLoadThread(this, imgUrl, type, handler);
			
			t.start();
		}
	}
	
	
	/**
	 * Synchronized, so concurrent loader threads fetch one at a time. Looks first in the memory
	 * map, then in a PNG file named from the URL under /temp, then on the network; a null map
	 * after clearCache skips both the map lookup and storing.
	 */
	public final synchronized Bitmap loadThumbnail(final String imageUrl, final int type) {	
		Bitmap thumbnail = null;
		
		if (bitmapCache != null && bitmapCache.containsKey(imageUrl) && 
				bitmapCache.get(imageUrl) != null && ((Reference) bitmapCache.get(imageUrl)).get() != null && 
				!BitmapUtils.isBitmapInvalid((Bitmap) ((Reference) bitmapCache.get(imageUrl)).get())) {
			thumbnail = (Bitmap) ((Reference) bitmapCache.get(imageUrl)).get();
		} else {
			String fileName = BookFileUtils.toFileName(imageUrl);
			String cachePath = StoragePaths.findExistingPath("/temp/" + fileName + "_new.png");
			
			// A disk copy was scaled before it was written, so it is returned as read, even if
			// decoding gives null.
			if (!TextUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
				BitmapDrawable drawable = new BitmapDrawable(
						ApplicationInit.appContext.getResources(), cachePath);				
				thumbnail = drawable.getBitmap();
				
				if (thumbnail != null && bitmapCache != null) {
					bitmapCache.put(imageUrl, new SoftReference(thumbnail));
				}
				
				return thumbnail;
			}
			
			try {
				LogUtils.debug("image url:" + imageUrl);
				InputStream inputStream = openImageStream(imageUrl);

				if (inputStream != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					int got = 0;
					
					// Reads the whole body into memory in 1024-byte chunks before decoding.
					while ((got = inputStream.read(data)) != -1) {
						bos.write(data, 0, got);
						bos.flush();
					}
					
					inputStream.close();
					data = bos.toByteArray();

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					opts.inJustDecodeBounds = false;
					// ARGB_4444 uses two bytes per pixel instead of four, so a 100 by 150 cover
					// takes 30,000 bytes rather than 60,000.
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
					
					Bitmap bitmap = null;
					
					try {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
						BitmapDrawable drawable = new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
						bitmap = drawable.getBitmap();
						
						// Undecodable data leaves bitmap null, so nothing is scaled, written or
						// cached and null is returned.
						if (bitmap != null) {
							// Avatars (type 0) are scaled and then rounded; any other type is only
							// scaled to the cover size.
							if (type == 0) {
								bitmap = Bitmap.createScaledBitmap(bitmap, avatarWidth, avatarHeight, true);
								bitmap = BitmapUtils.roundBitmap(bitmap, avatarWidth, avatarHeight);
							} else {
								bitmap = Bitmap.createScaledBitmap(bitmap, coverWidth, coverHeight, true);
							}
							
							String name = BookFileUtils.toFileName(imageUrl);
							String filePath = StoragePaths.resolveFilePath("/temp/" + name + "_new.png", 0x1400000L);
							
							if (!TextUtils.isEmpty(filePath)) {
								File cacheFile = new File(filePath);
								
								// An older file is deleted first so the new PNG fully replaces it;
								// PNG is lossless, so the quality of 100 has no effect.
								if (cacheFile.exists()) {
									cacheFile.delete();
								}
								
								try {
									cacheFile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								FileOutputStream fos = null;
								
								try {
									fos = new FileOutputStream(cacheFile);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								
								if (fos != null) {
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
									
									try {
										fos.flush();
									} catch (IOException e) {
										e.printStackTrace();
									}
									
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} catch (OutOfMemoryError e)  {
						LogUtils.error(e);
					}
					
					if (bitmap != null && bitmapCache != null) {
						bitmapCache.put(imageUrl, new SoftReference(bitmap));
						LogUtils.debug("got a thumbnail bitmap: " + bitmap.getWidth() + ", " + bitmap.getHeight());
					}
					
					return bitmap;
				}
			} catch (MalformedURLException e) {
				LogUtils.error(e);
			} catch (IOException e) {
				LogUtils.error(e);
			}
		}
		
		return thumbnail;
	}
	
	/**
	 * Recycles every bitmap still held by the map, then clears and nulls it and drops the items,
	 * so getCount returns 0 afterwards.
	 */
	public final void clearCache() {
		this.items = null;
		
		if (bitmapCache != null) {
			Set entries = bitmapCache.entrySet();
			Iterator entry = entries.iterator();
			Entry e;
			
			while (entry.hasNext()) {
				e = (Entry) entry.next();
				
				if (e != null) {
					Bitmap bitmap = (Bitmap) ((Reference) e.getValue()).get();
					
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			
			bitmapCache.clear();
			bitmapCache = null;
		}
	}
	
	public final void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		// With no items set, the list shows no rows.
		if (this.items == null) {
			return 0;
		}
		
		return this.items.size();
	}

	/**
	 * Rows are read straight from the items list in getView, so getItem and getItemId return fixed
	 * placeholders.
	 */
	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	/**
	 * Inflates a row only when no recycled view is passed; the text and images are set again on
	 * each bind since convertView may still show another item.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ShareItem item = (ShareItem) this.items.get(position);
		
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.shakeshare_bookitem_layout, null);
		}
		
		TextView sharedHint = (TextView) convertView.findViewById(R.id.tv_sharehin);
		
		if (sharedHint != null) {
			// Others' shares read as name, a space, then the hint string; own shares append the
			// hint string directly to the name.
			if (this.showOthersShared) {
				sharedHint.setText(new StringBuilder(String.valueOf(item.getShareUserName())).append(" ").append(context.getString(R.string.shakeshare_others_shared_hint)).toString());
			} else {
				sharedHint.setText(new StringBuilder(String.valueOf(item.getShareUserName())).append(context.getString(R.string.shakeshare_in_hint)).toString());
			}
		}
		
		TextView bookName = (TextView) convertView.findViewById(R.id.tv_bookname);
		
		if (bookName != null) {
			String name = item.getName();
			
			if (bookName != null) {
				if (TextUtils.isEmpty(name)) {
					bookName.setText("");
				} else {
					// The extension after the last '.' is dropped and the title wrapped in 《》
					// unless it already has title marks, e.g. "Journey.txt" shows 《Journey》; a
					// name with no '.' sets no text, so the view keeps what it showed before.
					int index = name.lastIndexOf('.');
					
					if (index != -1) {
						name = name.substring(0, index);
						
				        if (CommonUtils.hasTitleMarks(name)) {
				        	bookName.setText(name);
				        } else {
				        	bookName.setText("《" + name + "》");
				        }
					}
				}
			}
		}

		TextView distance = (TextView) convertView.findViewById(R.id.tv_distance_and_time);
		
		if (distance != null) {
			// A null distance or time prints as "null", since StringBuilder appends null strings
			// that way.
			distance.setText(new StringBuilder(String.valueOf(item.getDistance())).append("  ").append(item.getShareTime()).toString());
		}
		
		ImageView userImg = (ImageView) convertView.findViewById(R.id.img_user);
		
		if (userImg != null) {
			// A recycled view keeps its FileEntry tag, which is updated to the current position; a
			// fresh view gets a new one.
			Object tag = userImg.getTag();
			if (tag != null && (tag instanceof FileEntry)) {
				FileEntry file = (FileEntry)tag;
				file.setType(position);
			} else {
				FileEntry file = new FileEntry(position, null, "");
				file.setType(position);
				userImg.setTag(file);
			}
						
			this.loadImageInto(item.getUserImageUrl(), userImg, 0, position);
		}

		ImageView bookImg = (ImageView) convertView.findViewById(R.id.img_book);
		
		if (bookImg != null) {
			Object tag = bookImg.getTag();
			if (tag != null && (tag instanceof FileEntry)) {
				FileEntry file = (FileEntry)tag;
				file.setType(position);
			} else {
				FileEntry file = new FileEntry(position, null, "");
				file.setType(position);
				bookImg.setTag(file);
			}
			
			this.loadImageInto(item.getCoverUrl(), bookImg, 1, position);
		}
		
		SkinManager.getInstance().applySkin(bookName, false);
		
		return convertView;
	}
}
