/*
 * Shows a StyleForm7 as a single framed image block that fills this view. onDataBound builds a
 * centered LinearLayout with a rectangle background holding an ImageView. When the form has an
 * image URL and a drawable fetcher is set, it pads the frame and uses the fetched drawable as the
 * image's background beneath the selector content. Any other data leaves the layout view null, and
 * onDataChanged does nothing.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.NdDataConst.MockType;

/**
 * 虚拟样式-长方形区块NdDataConst.MockType.ZERO_SCREEN_RECTANGLE<br/>
 */
public class MockRectangleFormView extends MockTabBaseFormView {
	public MockRectangleFormView(Context context) {
		super(context);
	}

	public MockRectangleFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 虚拟样式长方形区块 */
	@Override
	public final Enum getStyle() {
		return MockType.ZERO_SCREEN_RECTANGLE;
	}

	@Override
	public final void onDataBound(Object data, Bundle extras) {
		super.onDataBound(data, extras);

		LinearLayout layoutV = null;

		//数据处理
		if (null != data && (data instanceof StyleForm)) {
			StyleForm styleForm = (StyleForm) data;
			if (null != styleForm && (styleForm instanceof FormEntity.StyleForm7)) {
				FormEntity.StyleForm7 styleForm7 = (FormEntity.StyleForm7) styleForm;

				layoutV = new LinearLayout(getContext());
				layoutV.setGravity(Gravity.CENTER);
				layoutV.setBackgroundResource(R.drawable.zero_screen_rectangle_bg);

				ImageView imgV = new ImageView(getContext());
				imgV.setBackgroundResource(R.drawable.zero_screen_rectangle);
				imgV.setScaleType(ImageView.ScaleType.FIT_XY);
				// The selector is set as image content, so it is drawn over whatever background
				// the image view ends up with.
				imgV.setImageResource(R.drawable.bookcover_selector);

				//如果有图片链接则显示图片
				if (!TextUtils.isEmpty(styleForm7.img) && null != drawablePullover) {
					final float PX_4 = 4.5f;
					// 4.5dp by 4dp of padding lets the frame background show around the fetched
					// cover.
					int paddingX = ReaderUtils.dpToPixels(PX_4);
					int paddingY = ReaderUtils.dpToPixels(4);

					layoutV.setPadding(paddingX, paddingY, paddingX, paddingY);

					// The fetched drawable replaces the rectangle background set on the image view
					// above.
					Drawable drawable = drawablePullover.fetchDrawable(null, styleForm7.img, 0);
					imgV.setBackgroundDrawable(drawable);
				}

				//图片视图
				FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				imgLp.gravity = Gravity.CENTER;
				layoutV.addView(imgV, imgLp);
			}
		}

		//layout param
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Called even when layoutV is null, so a non-StyleForm7 bind installs no content.
		setLayoutView(layoutV, lp);
	}

	/**
	 * Changes are ignored; the block is built only through onDataBound.
	 */
	@Override
	public final void onDataChanged(Object data, Bundle extras) {

	}
}
