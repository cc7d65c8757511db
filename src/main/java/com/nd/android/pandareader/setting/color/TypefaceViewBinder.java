/*
 * Fills one typeface list row from a TypefaceEntity: the name as styled text or as a preview
 * image, the file size, the price, and which of the install button, use radio or progress panel is
 * shown. TypefaceAdapter calls bindView for each entity row through one shared instance. The
 * listener it passes is attached to the row's buttons, and the entity is stored as their tag. For
 * download type 2, a missing or stale preview is downloaded in the background and shown when it
 * arrives.
 */
package com.nd.android.pandareader.setting.color;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

/**
 * 数据绑定类
 *
 */
public class TypefaceViewBinder {
	private int density;
	private static TypefaceViewBinder instance = null;
	
	private TypefaceViewBinder() {
		this.density = ApplicationInit.appContext.getResources().getDisplayMetrics().densityDpi;
	}

	public static TypefaceViewBinder getInstance() {
		if(instance == null) {
			synchronized (TypefaceViewBinder.class) {
				if (instance == null) {
					instance = new TypefaceViewBinder();
				}
			}
		}
		return instance;
	}

	/**
	 * 处于下载中时显示进度条，返回是否已显示
	 */
	private static boolean showProgress(View convertView, TypefaceEntity entity, View.OnClickListener listener) {
		boolean result = false;
		convertView.findViewById(R.id.panel_pgb).setVisibility(View.GONE);// 默认隐藏下载进度

		// Any status other than -1 and 2 counts as a download in progress; e.g. status 0, set by
		// TypefaceDownloadListener, shows the panel and returns true.
		if (entity.getStatus() != -1
				&& entity.getStatus() != 2
				&& entity.getStatus() != -1) {
			convertView.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.panel_pgb).setOnClickListener(listener);// 下载和暂停
			convertView.findViewById(R.id.panel_pgb).setTag(entity);// 下载和暂停
			convertView.findViewById(R.id.btn_typeface_install).setVisibility(View.GONE);// 下载按钮
			convertView.findViewById(R.id.btn_typeface_use_radio).setVisibility(View.GONE);// 选择按钮
			ProgressBar pgb = (ProgressBar) convertView.findViewById(R.id.typeface_install_pgb);// 进度条
			SkinManager.getInstance().applyProgressBarSkin(pgb, false);// 进度条样式
			pgb.setProgress(entity.getSortOrder());
			// When no user is logged in, the price, the coin icon and the other text are cleared.
			if(!SessionManager.isLoggedIn()){
				convertView.findViewById(R.id.typeface_price).setVisibility(View.GONE);
				convertView.findViewById(R.id.img_panda_coin).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.typeface_other)).setText("");
			}
			result = true;
		}
		return result;
	}

	public void bindView(View view, TypefaceEntity data, View.OnClickListener listener) {
		// A null entity leaves the view as it was, including whatever a reused row showed before.
		if (data == null) {
			return;
		}

		TextView name = (TextView) view.findViewById(R.id.typeface_name);

		ImageView ivName = (ImageView) view.findViewById(R.id.typeface_name_image);
		// Download type 2 rows show a preview image; every other type shows the name as text.
		if (data.getDownloadType() != 2) {
			ivName.setVisibility(View.GONE);
			name.setVisibility(View.VISIBLE);
			name.setText(data.getName()); // 设置字体名称
			Typeface typeface = null;
			if (data != null) {
				// Only types 1 and 2 load a typeface; other types pass null, so the view falls
				// back to the default typeface.
				switch (data.getDownloadType()) {
				case 1:
					typeface = TypefaceManager.getTypeface(data.getName());
					break;
				case 2:
					typeface = TypefaceManager.getTypeface(data.getName());
					break;
				}
			}
			name.setTypeface(typeface);
		} else {
			// The path depends only on the name, so entities with the same name share one cached
			// image.
			final String cachePath = StoragePaths.resolveFilePath("/temp/font/list/" + data.getName() + ".png", 20971520L);
			File networkFile = new File(cachePath);
			if (networkFile.exists() && networkFile.isFile() && networkFile.length() > 0 && System.currentTimeMillis() - networkFile.lastModified() <= 259200 * 1000L) {  //缓存3天
				name.setVisibility(View.GONE);
				ivName.setVisibility(View.VISIBLE);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(networkFile.getAbsolutePath());
				bitmapDrawable.setTargetDensity(ApplicationInit.appContext.getResources().getDisplayMetrics());
				PageSize pageSize = BitmapUtils.getImageSize(networkFile.getAbsolutePath());
				
				ivName.getLayoutParams().width = ReaderUtils.dpToPixels(pageSize.width);
				ivName.getLayoutParams().height = ReaderUtils.dpToPixels(pageSize.height);
				ivName.setImageDrawable(bitmapDrawable);
			} else { // 缓存不存在或者时间超过3天
				// A directory at the cache path is emptied one level deep and removed so the
				// download can write a file there.
				if (networkFile.isDirectory()) {
					File[] files = networkFile.listFiles();
					for (int x = 0; x < files.length; x++) {
						files[x].delete();
					}
					networkFile.delete();
				} else if (networkFile.isFile()) {
					networkFile.delete();
				}
				ivName.setVisibility(View.GONE);
				name.setVisibility(View.VISIBLE);
				name.setText(data.getName());

				// The handler is created on the calling thread, the UI thread during getView, so
				// the later swap to the image runs there.
				final PreviewImageHandler imageHandler = new PreviewImageHandler(this, networkFile, name, ivName);

				// On error the callback deletes the file; on success it signals the handler.
				DownloadClient.create(HttpMethod.get).downloadTo(data.getFontUrl(),cachePath, new PreviewDownloadCallback(this,imageHandler, networkFile));

			}
		}
		// 设置字体大小
		TextView sizeText = (TextView) view.findViewById(R.id.typeface_size);
		// Size is hidden only for a non-type-2 entity with pay state 1 or when getFileName2 is
		// empty; e.g. pay state 0 with a file name shows it.
		int status = data.getPayState();
		if ((((data.getDownloadType() == 2) && (status == 1)) || (status != 1))) {
			String size = data.getFileName2();
			if (!TextUtils.isEmpty(size)) {
				sizeText.setVisibility(View.VISIBLE);
				sizeText.setText(ApplicationInit.appContext.getString(R.string.typeface_size, size));
			} else {
				sizeText.setVisibility(View.GONE);
			}
		} else {
			sizeText.setVisibility(View.GONE);
		}

		TextView priceTextView = (TextView) view.findViewById(R.id.typeface_other);

		TextView priceText = (TextView) view.findViewById(R.id.typeface_price);// 字体价格
		View imgPanda = view.findViewById(R.id.img_panda_coin);// 囧币图标

		// Price cases are checked in order. Type 2 with pay state 1 shows an empty price. A pay
		// state with bit 4 set hides the price and the coin, and so does pay state 1. Anything
		// else shows the coin and the price value, e.g. pay state 0.
		status = data.getPayState();
		// 设置状态
		if ((data.getDownloadType() == 2) && (status == 1)) {
			imgPanda.setVisibility(View.GONE);
			priceText.setVisibility(View.VISIBLE);
			priceText.setText("");
			priceTextView.setText("");
		} else if ((status & 4) == 4) {
			imgPanda.setVisibility(View.GONE);// 隐藏囧币
			priceText.setVisibility(View.GONE);
			priceTextView.setText("");
		} else if (status == 1) {
			priceText.setVisibility(View.GONE);
			imgPanda.setVisibility(View.GONE);
			priceTextView.setText("");
		} else {
			imgPanda.setVisibility(View.VISIBLE);
			priceText.setVisibility(View.VISIBLE);
			priceText.setText(String.valueOf(data.getPrice()));
			priceTextView.setText("");
		}

		// 选择按钮
		RadioButton select = (RadioButton) view.findViewById(R.id.btn_typeface_use_radio);
		select.setOnClickListener(listener);// 选择字体
		select.setTag(data);// 选择字体
		SkinManager.getInstance().applyButtonSkin(select, false);

		// 下载按钮
		Button download = (Button) view.findViewById(R.id.btn_typeface_install);
		download.setOnClickListener(listener);// 下载字体
		download.setTag(data);// 下载字体
		SkinManager.getInstance().applyButtonSkin(download, false);

		// 当前使用的字体名称
		AppSettings settings = AppSettings.getInstance();
		select.setVisibility(View.VISIBLE);
		// 选择样式
		if (data.getName().equals(settings.getCurrentTypefaceName())) {
			select.setChecked(true);
		} else {
			select.setChecked(false);
		}

		LinearLayout panelRight = (LinearLayout) view.findViewById(R.id.panel_right);

		panelRight.setTag(data);// 选择字体
		// The listener is cleared first so that only the pay state 1 branch below makes the right
		// panel clickable; otherwise a reused row would keep an old listener.
		panelRight.setOnClickListener(null);
		// Except for pay state 1 without type 2, the use radio is hidden and the install button
		// shows unless showProgress reports a download under way; e.g. pay state 0 with status 0
		// shows only the progress panel.
		status = data.getPayState();
		// 设置状态
		if ((data.getDownloadType() == 2) && (status == 1)) {
			if (!TypefaceViewBinder.showProgress(view, data, listener)) {
				download.setVisibility(View.VISIBLE);// 开始下载
				view.findViewById(R.id.panel_pgb).setVisibility(View.GONE);// 下载时的进度样式
			}
			select.setVisibility(View.GONE);// 选择字体
		} else if ((status & 4) == 4) {
			if (!TypefaceViewBinder.showProgress(view, data, listener)) {
				download.setVisibility(View.VISIBLE);// 开始下载
				view.findViewById(R.id.panel_pgb).setVisibility(View.GONE);// 下载时的进度样式
			}
			select.setVisibility(View.GONE);// 选择字体
		} else if (status == 1) {
			// This case alone hides the progress panel whatever the status and wires the right
			// panel to select the typeface.
			download.setVisibility(View.GONE);// 开始下载
			select.setVisibility(View.VISIBLE);// 选择字体
			view.findViewById(R.id.panel_pgb).setVisibility(View.GONE);// 下载时的进度样式

			// 选择样式
			if (data.getName().equals(settings.getCurrentTypefaceName())) {
				select.setChecked(true);
			} else {
				select.setChecked(false);
			}
			panelRight.setOnClickListener(listener);// 选择字体
		} else {
			if (!TypefaceViewBinder.showProgress(view, data, listener)) {
				download.setVisibility(View.VISIBLE);// 开始下载
				view.findViewById(R.id.panel_pgb).setVisibility(View.GONE);// 下载时的进度样式
			}
			select.setVisibility(View.GONE);// 选择字体
		}

	}

}
