/*
 * Shows a StyleForm7 as a square image tile with its caption below, filling the width and wrapping
 * its height. onDataBound first hides the enclosing style view's divider, then stacks a fixed-size
 * square frame holding an ImageView above a single-line TextView. When the form has an image URL
 * and a drawable fetcher is set, the frame background is cleared and the fetched drawable becomes
 * the image's background. Any other data leaves the layout view null, and onDataChanged does
 * nothing.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.NdDataConst.MockType;

/**
 * 虚拟样式-正方形区块NdDataConst.MockType.ZERO_SCREEN_SQUARE<br/>
 */
public class MockSquareFormView extends MockTabBaseFormView {

	public MockSquareFormView(Context context) {
		super(context);
	}

	public MockSquareFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 虚拟样式正方形区块 */
	@Override
	public final Enum getStyle() {
		return MockType.ZERO_SCREEN_SQUARE;
	}

	/** 重写关闭StyleView的分隔Driver */
	@Override
	public final void onDataBound(Object data, Bundle extras) {
		super.onDataBound(data, extras);

		//关闭分隔Driver
		StyleView styleV = getStyleView();
		// The divider is hidden on every bind, before the data check, so even an unusable form
		// shows no divider.
		if (null != styleV) {
			styleV.setDriverVisibility(View.GONE);
		}

		LinearLayout layoutV = null;

		//数据处理
		if (null != data && (data instanceof StyleForm)) {
			StyleForm styleForm = (StyleForm) data;

			if (null != styleForm && (styleForm instanceof FormEntity.StyleForm7)) {
				FormEntity.StyleForm7 styleForm7 = (FormEntity.StyleForm7) styleForm;

				layoutV = new LinearLayout(getContext());
				layoutV.setGravity(Gravity.CENTER);
				layoutV.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Width and height both come from one dimension resource, which makes the frame
				// square whatever MATCH_PARENT values were passed to the constructor.
				imgLp.height = imgLp.width = (int) getResources().getDimension(R.dimen.zero_square_img_width);

				LinearLayout layoutV1 = new LinearLayout(getContext());
				layoutV1.setGravity(Gravity.CENTER);
				layoutV1.setBackgroundResource(R.drawable.zero_screen_square_bg);
				layoutV.addView(layoutV1, imgLp);

				ImageView imgV = new ImageView(getContext());
				imgV.setBackgroundResource(R.drawable.zero_screen_square);
				imgV.setScaleType(ImageView.ScaleType.FIT_XY);
				imgV.setImageResource(R.drawable.bg_zero_square_selector);

				if (!TextUtils.isEmpty(styleForm7.img) && null != drawablePullover) {
					// With a cover available, the frame's square background is removed and the
					// image's placeholder background is replaced by the fetched drawable, leaving
					// the cover and selector visible.
					layoutV1.setBackgroundDrawable(null);
					Drawable drawable = drawablePullover.fetchDrawable(null, styleForm7.img, 0);
					imgV.setBackgroundDrawable(drawable);
				}

				FrameLayout.LayoutParams imgLp1 = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				imgLp1.gravity = Gravity.CENTER;
				layoutV1.addView(imgV, imgLp1);

                //添加文本
                TextView textV = new TextView(getContext());
                // The caption is set as given, so a null or empty caption leaves a blank line
                // under the tile.
                textV.setText(styleForm7.caption);
                textV.setTextColor(getResources().getColor(R.color.uniform_light_gray));
                PageSize dm = PageSize.getInstance();
				// Screens narrower than 720 or shorter than 1280 get size 11 instead of 13, and
				// setTextSize(float) reads the value as scaled pixels.
				int textSize = (dm.width < 720 || dm.height < 1280) ? 11 : 13;
				textV.setTextSize(textSize);
                // A long caption is cut to one line ending in an ellipsis.
                textV.setEllipsize(TextUtils.TruncateAt.END);
                textV.setSingleLine(true);
                FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                textLp.gravity = Gravity.CENTER;
				// A 10dp top margin separates the caption from the square.
				final int PX_10 = ReaderUtils.dpToPixels(10);
                textLp.topMargin = PX_10;
                layoutV.addView(textV, textLp);
			}
		}

		//layout param
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Passed even when null, so a non-StyleForm7 bind installs no content.
		setLayoutView(layoutV, lp);
	}

	/**
	 * Changes are ignored; the tile is built only through onDataBound.
	 */
	@Override
	public final void onDataChanged(Object data, Bundle extras) {

	}
}
