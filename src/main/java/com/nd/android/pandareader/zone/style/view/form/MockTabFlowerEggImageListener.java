/*
 * Shows a drawable loaded for a MockTabFlowerEggFormView in the bound ImageView, as long as the
 * view exists and the drawable is valid.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.cache.PullDrawableListener;

final class MockTabFlowerEggImageListener implements PullDrawableListener
{
	MockTabFlowerEggImageListener(MockTabFlowerEggFormView view, ImageView image) {
		
		//将本属性复制一个
		flowerEggView = view;
		
		//设置参数
		imageView = image;
	}
	
	final MockTabFlowerEggFormView flowerEggView;
	
	//UI和业务控件
	private final ImageView imageView;
	
	@Override
	public final void onDrawableLoaded(Drawable drawable, String url)
	{
		if (imageView != null)
		{
			// A drawable that BitmapUtils reports as invalid leaves the current image in place.
			if (!BitmapUtils.isDrawableInvalid(drawable)){
				imageView.setImageDrawable(drawable);
			}
		}
	}
	
}
