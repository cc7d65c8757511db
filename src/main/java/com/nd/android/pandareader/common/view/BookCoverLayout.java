/*
 * Vertical layout showing a book cover above an optional two-line name. The constructor builds
 * both children in code. The first is a background wrapper holding the cover ImageView, sized to
 * the intrinsic size of the current cover style's drawable. The second is a name view 8dp wider
 * than the cover, kept hidden until a non-empty name is set. setCoverStyle swaps the drawable and
 * resizes both views to match it. setBookCover replaces only the cover background and keeps the
 * current size.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nd.android.pandareader.bookread.text.AutoTextView;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

public class BookCoverLayout extends LinearLayout {
	/********************************** 变量定义 **********************************/
	private DisplayMetrics 	metrics;
	/** 封面 **/
	private ImageView coverImage;
	/** 文字描述 **/
	private AutoTextView nameView;
	/** 封面样式 **/
	private CoverStyle coverStyle;
	/** 封面宽度 **/
	private int coverWidth;
	/** 封面高度 **/
	private int coverHeight;
	
	/********************************** 方法定义 **********************************/
	public BookCoverLayout(Context context) {
		this(context, null);
	}
	
	public BookCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		super.setOrientation(LinearLayout.VERTICAL);
		super.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Display metrics are kept for the dip-to-pixel conversions here and in setCoverStyle.
		metrics = getResources().getDisplayMetrics();
		coverStyle = CoverStyle.DEFAULT;
		
		final LinearLayout innerL = new LinearLayout(getContext());
		innerL.setBackgroundResource(R.drawable.bookcover_bg);
		final LayoutParams innerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		innerLp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(innerL, innerLp);
		
		coverImage = new ImageView(getContext());
		coverImage.setScaleType(ScaleType.FIT_XY);
		// The selector is the foreground image drawn over the cover background.
		// setIsNeedImageSelector removes or restores it.
		coverImage.setImageResource(R.drawable.bookcover_selector);
		int resId = CoverStyle.getCoverResId(coverStyle);
		Drawable bgDrawable = getResources().getDrawable(resId);
		// The cover box takes the drawable's intrinsic pixel size, and FIT_XY stretches the
		// selector to fill that box.
		coverWidth = bgDrawable.getIntrinsicWidth();
		coverHeight = bgDrawable.getIntrinsicHeight();
		coverImage.setBackgroundDrawable(bgDrawable);
		LayoutParams coverParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		coverParams.height = coverHeight;
		coverParams.width = coverWidth;
		
		innerL.addView(coverImage, coverParams);
		
		nameView = new AutoTextView(getContext());
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameView.setLines(2);
		nameView.setMaxLines(2);
		nameView.setTextSize(14);
		nameView.setTextColor(getResources().getColor(R.color.uniform_black));
		nameView.setVisibility(View.GONE);
		LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// Adding 0.5 before the int cast rounds the converted value. For example, 5dp at density
		// 1.5 gives 7.5, which becomes 8.0 and then 8 pixels.
		nameParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics) + 0.5); 
		// The name is made 8dp wider than the cover, so a long title may run slightly past the
		// cover's edges before wrapping to its second line.
		nameParams.width = coverWidth + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics) + 0.5);
		
		addView(nameView, nameParams);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final int childCount = getChildCount();
		// The constructor has already added two children. Any child declared inside this view in
		// XML pushes the count past two and is rejected.
		if (childCount > 2) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " Usage Error!");
		}
	};
	
	/**
	 * Only the background changes. The cover box keeps the size of the current style's drawable,
	 * so the new drawable is stretched to fit it.
	 */
	public void setBookCover(Drawable drawable) {
		coverImage.setBackgroundDrawable(drawable);
	}
	
	public void setBookName(String nameStr) {
		// A null or empty name hides the view with GONE, so it takes no space below the cover.
		if (!TextUtils.isEmpty(nameStr)) {
			nameView.setText(nameStr);
			nameView.setVisibility(View.VISIBLE);			
		} 
		else {
			nameView.setVisibility(View.GONE);
		}
	}
	
	public void setCoverStyle(CoverStyle style) {
		try {
			this.coverStyle = style;
			// The style is stored before its resource is resolved. If the lookup fails, the style
			// field changes but the sizes and views keep their old values.
			int resId = CoverStyle.getCoverResId(coverStyle);
			Drawable bgDrawable = getResources().getDrawable(resId);
			coverWidth = bgDrawable.getIntrinsicWidth();
			coverHeight = bgDrawable.getIntrinsicHeight();
			coverImage.setBackgroundDrawable(bgDrawable);
			
			ViewGroup.LayoutParams coverParams = coverImage.getLayoutParams();
			if (null != coverParams) {
				coverParams.width = coverWidth;
				coverParams.height = coverHeight;
				coverImage.setLayoutParams(coverParams);
			}
			
			ViewGroup.LayoutParams nameParams = nameView.getLayoutParams();
			if (null != nameParams) {
				nameParams.width = coverWidth + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics) + 0.5);
				nameView.setLayoutParams(nameParams);
			}
		} 
		catch (Throwable e) {
			LogUtils.error(e);
		}
	}
	
	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
	}
	
	public void setIsNeedImageSelector(boolean isNeed) {
		if (null != coverImage) {
			if (isNeed) {
				coverImage.setImageResource(R.drawable.bookcover_selector);
			} else {
				// With the image cleared, only the cover background is drawn and nothing changes
				// on press.
				coverImage.setImageDrawable(null);
			}
		}
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}
}
