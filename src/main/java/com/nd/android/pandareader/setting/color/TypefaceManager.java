package com.nd.android.pandareader.setting.color;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.nd.android.pandareader.setting.AppSettings;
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
 * 字体：已安装的字体文件放在 fontDirectory，可下载的字体列表来自服务器并缓存在内存中
 */
public final class TypefaceManager {

	/**
	 * 字体的安装目录
	 */
	public static final String fontDirectory = StoragePaths.getAppStorageDir() + File.separator + "fonts" + File.separator;

	private static final ArrayList<TypefaceEntity> cachedList = new ArrayList<TypefaceEntity>();

	private static final Map typefaces = new HashMap();

	/**
	 * 字体文件对应的 Typeface；没有安装时为系统默认字体
	 */
	public static synchronized Typeface getTypeface(String fileName) {
		if (TextUtils.isEmpty(fileName) || !isInstalled(fileName))
			return Typeface.DEFAULT;
		Typeface typeface = (Typeface) typefaces.get(fileName);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromFile(fontDirectory + fileName);
			} catch (Exception e) {
				LogUtils.error(e);
				typeface = Typeface.DEFAULT;
			}
			typefaces.put(fileName, typeface);
		}
		return typeface;
	}

	/**
	 * 按已安装字体的序号取字体
	 */
	public static Typeface getTypeface(int index) {
		String[] installed = getInstalledTypefaces();
		if (index >= 0 && index < installed.length)
			return getTypeface(installed[index]);
		return getTypeface(AppSettings.getInstance().getTypeface());
	}

	public static boolean isInstalled(String fileName) {
		return !TextUtils.isEmpty(fileName) && new File(fontDirectory + fileName).isFile();
	}

	/**
	 * 已安装的字体文件名
	 */
	public static String[] getInstalledTypefaces() {
		File[] files = new File(fontDirectory).listFiles();
		ArrayList<String> names = new ArrayList<String>();
		if (files != null) {
			for (File file : files) {
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf")))
					names.add(file.getName());
			}
		}
		return names.toArray(new String[names.size()]);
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
			ArrayList<TypefaceEntity> list = requestList(count);
			if (list != null) {
				synchronized (TypefaceManager.class) {
					cachedList.clear();
					cachedList.addAll(list);
				}
			}
		}
		synchronized (TypefaceManager.class) {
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
				if (list == null)
					list = new ArrayList<TypefaceEntity>();
				if (entity != null) {
					for (TypefaceEntity item : list) {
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
				entity.setFileName(TextUtils.isEmpty(plugIn.getPackageName()) ? plugIn.getName() + ".ttf"
						: plugIn.getPackageName());
				entity.setUrl(plugIn.getDownloadUrl());
				entity.setFontUrl(plugIn.getPosterUrl());
				entity.setThumbnailUrl(plugIn.getPosterUrl());
				entity.setFileName2(plugIn.getSize());
				entity.setDescription(plugIn.getRemark());
				entity.setPrice((int) plugIn.getPrice());
				entity.setDownloadType(plugIn.getPrice() > 0 ? 2 : 1);
				entity.setPayState(plugIn.isPurchased() ? 1 : 0);
				entity.setStatus(isInstalled(entity.getFileName()) ? 1 : -1);
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			LogUtils.error(e);
			return null;
		}
	}
}
