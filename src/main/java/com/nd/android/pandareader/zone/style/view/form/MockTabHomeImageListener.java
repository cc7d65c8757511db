/*
 * Places a loaded drawable into the ImageView bound for a MockTabHomeFormView.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.cache.PullDrawableListener;

/**
 * 
 * 图片加载完成后的回调函数
 */
final class MockTabHomeImageListener implements PullDrawableListener
{
	MockTabHomeImageListener(MockTabHomeFormView view, ImageView image) {
		
		//将本属性复制一个
		homeView = view;
		
		//设置参数
		imageView = image;
	}
	
	final MockTabHomeFormView homeView;
	
	//UI控件
	private final ImageView imageView;
	

	@Override
	public final void onDrawableLoaded(Drawable drawable, String url)
	{
		// The drawable is checked before the view; an invalid drawable or a null view leaves the
		// image unchanged.
		if (!BitmapUtils.isDrawableInvalid(drawable))
		{
			if (imageView != null)
			{
				imageView.setImageDrawable(drawable);
			}
		}

	}

}
