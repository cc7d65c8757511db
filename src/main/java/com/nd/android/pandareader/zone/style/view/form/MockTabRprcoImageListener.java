/*
 * Sets a loaded drawable as the background of a TextView bound for a MockTabRprcoFormView,
 * skipping a null view or a drawable that BitmapUtils reports as invalid.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.cache.PullDrawableListener;

final class MockTabRprcoImageListener implements PullDrawableListener
{
	MockTabRprcoImageListener(MockTabRprcoFormView view, TextView text) {
		
		//将本属性复制一个
		rprcoView = view;
		
		//设置参数
		textView = text;
	}
	
	final MockTabRprcoFormView rprcoView;

	//UI和业务控件
	private final TextView textView;

	@Override
	public final void onDrawableLoaded(Drawable drawable, String url)
	{
		if (textView != null)
		{
			if (!BitmapUtils.isDrawableInvalid(drawable)){
				// The drawable is set as the background, not as a compound drawable, so the text
				// is drawn over the image.
				textView.setBackgroundDrawable(drawable);
			}
		}
	}
	
}
