/*
 * Resolves installed fonts by name from files in fontDirectory and keeps the downloadable font
 * list fetched from the server. Loaded Typeface objects are cached by name, while cachedList is
 * replaced by loadTypefaces or fetchTypefaces and edited in place by updateProgress. Both caches
 * share the class lock used by the synchronized static methods and blocks, and clearCache empties
 * both.
 */
package com.nd.android.pandareader.setting.color;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPlugInData;
import com.nd.netprotocol.NdPlugInData.PlugInData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 字体：已安装的字体文件放在 fontDirectory，以字体名称（文件名不含扩展名）称呼，可下载的字体列表来自服务器并缓存在内存中
 */
public final class TypefaceManager {

	/**
	 * 字体的安装目录
	 */
	public static final String fontDirectory = StoragePaths.getAppStorageDir() + File.separator + "fonts" + File.separator;

	/**
	 * Last fetched server list in server order; its positions are the indexes updateProgress
	 * takes.
	 */
	private static final ArrayList<TypefaceEntity> cachedList = new ArrayList<TypefaceEntity>();

	/**
	 * Name to loaded Typeface; a file that failed to load is stored as Typeface.DEFAULT and not
	 * retried until clearCache.
	 */
	private static final Map typefaces = new HashMap();

	/**
	 * 字体名称对应的 Typeface；没有安装时为系统默认字体
	 */
	public static synchronized Typeface getTypeface(String name) {
		// The directory is scanned on every call, even for a cached name, so a deleted file falls
		// back to the default.
		if (TextUtils.isEmpty(name) || !isInstalled(name))
			return Typeface.DEFAULT;
		Typeface typeface = (Typeface) typefaces.get(name);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromFile(fontFile(name));
			} catch (Exception e) {
				LogUtils.error(e);
				typeface = Typeface.DEFAULT;
			}
			typefaces.put(name, typeface);
		}
		return typeface;
	}

	/**
	 * 阅读时的字体：设置中以名称记下的字体（一起记下的序号是它在字体对话框中的位置，在字体列表中选的则是它的价格）
	 */
	public static Typeface getTypeface(int index) {
		return getTypeface(AppSettings.getInstance().getTypeface());
	}

	public static boolean isInstalled(String name) {
		return !TextUtils.isEmpty(name) && fontFile(name) != null;
	}

	/**
	 * 已安装的字体名称：字体目录中 .ttf、.otf 文件的文件名（不含扩展名），下载的字体以字体名称解压到这里
	 */
	public static String[] getInstalledTypefaces() {
		File[] files = new File(fontDirectory).listFiles();
		ArrayList<String> names = new ArrayList<String>();
		if (files != null) {
			for (File file : files) {
				// The extension test ignores case; the name keeps the file's own case, so
				// "Kai.TTF" lists as "Kai".
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf")))
					names.add(file.getName().substring(0, name.length() - 4));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * 字体名称对应的字体文件，没有时为 null
	 */
	private static File fontFile(String name) {
		File[] files = new File(fontDirectory).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String fileName = files[i].getName().toLowerCase();
			// A match needs the exact name, compared with case, followed by a four-character .ttf
			// or .otf extension in any case; the length check keeps "Kai" from matching
			// "KaiBold.ttf".
			if (files[i].isFile() && files[i].getName().length() == name.length() + 4 && files[i].getName().startsWith(name)
					&& (fileName.endsWith(".ttf") || fileName.endsWith(".otf")))
				return files[i];
		}
		return null;
	}

	public static synchronized void clearCache() {
		cachedList.clear();
		typefaces.clear();
	}

	/**
	 * 前 count 个字体；refresh 时先从服务器重新取（须在后台线程调用）
	 */
	public static ArrayList<TypefaceEntity> loadTypefaces(int count, boolean refresh) {
		if (refresh) {
			// The network call runs outside the lock; a failed request (null) leaves the previous
			// list cached.
			ArrayList<TypefaceEntity> list = requestList(count);
			if (list != null) {
				synchronized (TypefaceManager.class) {
					cachedList.clear();
					cachedList.addAll(list);
				}
			}
		}
		synchronized (TypefaceManager.class) {
			// A new list is returned, so callers can change it without touching the cache; the
			// entries themselves are shared.
			ArrayList<TypefaceEntity> result = new ArrayList<TypefaceEntity>();
			for (int i = 0; i < cachedList.size() && i < count; i++)
				result.add(cachedList.get(i));
			return result;
		}
	}

	/**
	 * 在后台从服务器取前 count 个字体；entity 为刚购买的字体时保留它的购买状态
	 */
	public static void fetchTypefaces(final TypefaceEntity entity, final int count, final TypefaceListCallback callback) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<TypefaceEntity> list = requestList(count);
				// Unlike loadTypefaces, a failed request here replaces the cache with an empty
				// list and hands that to the callback.
				if (list == null)
					list = new ArrayList<TypefaceEntity>();
				if (entity != null) {
					for (TypefaceEntity item : list) {
						// Entries equal to entity take its pay state, so the state known locally
						// survives the refresh.
						if (item.equals(entity))
							item.setPayState(entity.getPayState());
					}
				}
				synchronized (TypefaceManager.class) {
					cachedList.clear();
					cachedList.addAll(list);
				}
				if (callback != null)
					callback.onLoaded(list);
			}
		}.start();
	}

	/**
	 * 下载进度（index 为列表中的位置）
	 */
	public static synchronized void updateProgress(int index, int progress) {
		// Out-of-range indexes are ignored, so progress for a list since replaced does not throw.
		if (index >= 0 && index < cachedList.size())
			cachedList.get(index).setSize(progress);
	}

	private static ArrayList<TypefaceEntity> requestList(int count) {
		try {
			NdPlugInData data = NdDataHelper.getTypefaceList(1, count);
			if (data == null || data.getDataList() == null)
				return null;
			ArrayList<TypefaceEntity> list = new ArrayList<TypefaceEntity>();
			for (Object o : data.getDataList()) {
				PlugInData plugIn = (PlugInData) o;
				TypefaceEntity entity = new TypefaceEntity();
				entity.setName(plugIn.getName());
				entity.setId(TextUtils.isEmpty(plugIn.getItemId()) ? String.valueOf(plugIn.getId()) : plugIn.getItemId());
				// 字体以名称下载、安装和选用（下载的键是"字体_名称"，见 TypefaceDownloadListener）
				entity.setFileName(plugIn.getName());
				entity.setUrl(plugIn.getDownloadUrl());
				entity.setFontUrl(plugIn.getPosterUrl());
				entity.setThumbnailUrl(plugIn.getPosterUrl());
				entity.setFileName2(plugIn.getSize());
				entity.setDescription(plugIn.getRemark());
				entity.setPrice((int) plugIn.getPrice());
				entity.setDownloadType(plugIn.getPrice() > 0 ? 2 : 1);
				entity.setPayState(plugIn.isPurchased() ? 1 : 0);
				// the version decides how the font is had (TypefacePaymentHandler: 1 downloads it at once)
				entity.setVersion(NumberUtils.parseIntOrDefault(plugIn.getVersion(), 0));
				entity.setStatus(isInstalled(entity.getFileName()) ? 2 : -1);
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			LogUtils.error(e);
			return null;
		}
	}
}
