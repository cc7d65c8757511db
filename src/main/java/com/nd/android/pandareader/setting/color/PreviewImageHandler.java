/*
 * Handler that, on any message, replaces a row's text name with the downloaded preview image once
 * the file exists as a regular file. TypefaceViewBinder creates one per row, and
 * PreviewDownloadCallback triggers it on success. handleMessage runs on the looper thread the
 * handler was created on, so the view changes happen there.
 */
package com.nd.android.pandareader.setting.color;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.util.ReaderUtils;

import java.io.File;

final class PreviewImageHandler extends Handler {

	final TypefaceViewBinder binder;
	private final File file;
	private final TextView name;
	private final ImageView ivName;

	PreviewImageHandler(TypefaceViewBinder binder, File file, TextView name, ImageView ivName) {
		this.binder = binder;
		this.file = file;
		this.name = name;
		this.ivName = ivName;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (this.file.exists() && this.file.isFile()) {
			name.setVisibility(View.GONE);
			ivName.setVisibility(View.VISIBLE);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(this.file.getAbsolutePath());
			bitmapDrawable.setTargetDensity(ApplicationInit.appContext.getResources().getDisplayMetrics());
			PageSize pageSize = BitmapUtils.getImageSize(this.file.getAbsolutePath());
			// The image view is sized to the bitmap's measured dimensions, taken as dp and
			// converted to pixels.
			ivName.getLayoutParams().width = ReaderUtils.dpToPixels(pageSize.width);
			ivName.getLayoutParams().height = ReaderUtils.dpToPixels(pageSize.height);
			ivName.setImageDrawable(bitmapDrawable);
		}
	}
}
