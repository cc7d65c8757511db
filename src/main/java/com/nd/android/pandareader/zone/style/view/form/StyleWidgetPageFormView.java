/*
 * Builds a horizontal page bar for a WIDGET_PAGE form from its first item, a StyleForm6: a left
 * button with an arrow drawable, a centered action button and a right button with an arrow
 * drawable. Each button gets its own click listener object that holds this view. The static
 * helpers take the view as an argument, so classes in this package can reach the top-image form in
 * the list row just above this one and call its startPaging or stopPaging. findTopImgForm locates
 * that form through the StyleListView's visible children.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.StyleListView;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm6;
import com.nd.netprotocol.NdDataConst;
import com.nd.netprotocol.NdDataConst.FormStyle;

/**
 * 
 * 跳页工具栏样式
 * 
 */
public class StyleWidgetPageFormView extends FormView {
	
	/**
	 * Root of the bar built by the last onDataBound, or null if that bind had no usable data;
	 * getChildView hit-tests against it.
	 */
	private View pageLayout;
	
	public StyleWidgetPageFormView(Context context) {
		super(context);
	}

	public StyleWidgetPageFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Calls startPaging on the top-image form in the row above, but only if that row is on screen
	 * and holds a visible one; otherwise it does nothing.
	 */
	static void showPreviousTopImg(StyleWidgetPageFormView view) {
		StyleTopImgFormView topImgForm = view.findTopImgForm();
		if (topImgForm != null) {
			topImgForm.startPaging();
		}
	}

	/**
	 * Uses the same lookup as showPreviousTopImg, but calls stopPaging.
	 */
	static void showNextTopImg(StyleWidgetPageFormView view) {
		StyleTopImgFormView topImgForm = view.findTopImgForm();
		if (topImgForm != null) {
			topImgForm.stopPaging();
		}
	}

	/**
	 * Hit testing runs against the bar layout rather than this view, so the answer depends on the
	 * bar built by the last bind.
	 */
	@Override
	public final View getChildView(int x, int y) {
		return findHitChild(pageLayout, x, y);
	}

	@Override
	public final Enum<?> getStyle() {
		return NdDataConst.FormStyle.WIDGET_PAGE;
	}

	@Override
	public final void onDataBound(Object data, Bundle bundle) {
		super.onDataBound(data, bundle);
		LinearLayout view = null;
		// The bar is built only for a FormEntity whose style is WIDGET_PAGE and whose item list is
		// non-empty; any other input leaves view null.
		if (data != null && data instanceof FormEntity) {
			FormEntity form = (FormEntity) data;
			if (form != null && form.style == FormStyle.WIDGET_PAGE) {
				if (form.dataItemList != null && !form.dataItemList.isEmpty()) {
					// The container is made before the item type is checked, so a first item that
					// is not a StyleForm6 yields an empty bar with only the side padding.
					view = new LinearLayout(getContext());
					
					// The 15dp goes on the container's left and right, while the 8dp is applied
					// only to the top and bottom of the up and down buttons.
					int sidePadding = ReaderUtils.dpToPixels(15);
					int topBottomPadding = ReaderUtils.dpToPixels(8);
					view.setPadding(sidePadding, 0, sidePadding, 0);
					
					// Only the first item is read; any further items in the list are ignored.
					StyleForm widgetForm = (StyleForm) form.dataItemList.get(0);
					if (widgetForm != null && widgetForm instanceof StyleForm6) {
						StyleForm6 styleForm6 = (StyleForm6) widgetForm;
						
						// 添加上底栏-上一页按钮
						int padding = ReaderUtils.dpToPixels(3);
						
						TextView upBtn = new TextView(getContext());
						upBtn.setGravity(Gravity.CENTER_VERTICAL);
						upBtn.setPadding(0, topBottomPadding, 0, topBottomPadding);
						upBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_more_style_selector, 0, 0, 0);
						upBtn.setCompoundDrawablePadding(padding);
						upBtn.setTextColor(getResources().getColorStateList(R.color.uniform_black_light_gray_selector));
						upBtn.setTextSize(16);
						upBtn.setText(styleForm6.upButton);
						upBtn.setOnClickListener(new PageFormClickListener(this));
						view.addView(upBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
						
						// Weight 1 lets the middle frame take all the width left after the two
						// wrap-content side buttons, which pushes them to the edges and keeps the
						// center button centered in the gap.
						FrameLayout middleLayout = new FrameLayout(getContext());
						LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						layoutParam.gravity = Gravity.CENTER;
						layoutParam.weight = 1;
						view.addView(middleLayout, layoutParam);
						
						// 添加中底栏按钮
						String centerButtonAction = styleForm6.centerButtonAction;
						
						TextView centerBtn = new TextView(getContext());
						centerBtn.setBackgroundResource(R.drawable.btn_center_selector);
						centerBtn.setTextColor(getResources().getColor(R.color.uniform_black));
						centerBtn.setTextSize(16);
						centerBtn.setGravity(Gravity.CENTER);
						centerBtn.setText(styleForm6.centerButton);
						// A View keeps a single OnClickListener, so the
						// PageFormActionClickListener set below replaces any click listener this
						// call installs.
						bindClickListener(centerBtn, FormStyle.WIDGET_PAGE, styleForm6);
						// The center button has a fixed 128dp width and a height that wraps its
						// text.
						FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(ReaderUtils.dpToPixels(128), FrameLayout.LayoutParams.WRAP_CONTENT);
						centerParams.gravity = Gravity.CENTER;
						middleLayout.addView(centerBtn, centerParams);
						
						// A null or empty centerButton text hides the center button with GONE, but
						// the middle frame still takes up its space.
						centerBtn.setVisibility(TextUtils.isEmpty(styleForm6.centerButton) ? View.GONE : View.VISIBLE);
						centerBtn.setOnClickListener(new PageFormActionClickListener(this, centerButtonAction));
						
						// 添加下底栏-下一页按钮
						TextView downBtn = new TextView(getContext());
						downBtn.setGravity(Gravity.CENTER_VERTICAL);
						downBtn.setPadding(0, topBottomPadding, 0, topBottomPadding);
						downBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_more_style_selector, 0);
						downBtn.setCompoundDrawablePadding(padding);
						downBtn.setTextColor(getResources().getColorStateList(R.color.uniform_black_light_gray_selector));
						attachView(downBtn, 2);
						downBtn.setTextSize(16);
						downBtn.setText(styleForm6.downButton);
						downBtn.setOnClickListener(new PageFormReloadClickListener(this));
						view.addView(downBtn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
					}
				}
			}
		}
		// The layout is stored even when null, so a bind with unusable data clears the previous
		// bar; the bar is always laid out at full width and 70dp height.
		pageLayout = view;
		setLayoutView(pageLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ReaderUtils.dpToPixels(70)));
	}
	
	/**
	 * Finds the form in the list row directly above this one: it takes this row's adapter
	 * position, subtracts one, then subtracts the first visible position to get a child index.
	 * Returns the first visible StyleTopImgFormView in that row, or null when there is no style
	 * view, no list, the row is off screen or not a StyleView, or the row holds no visible
	 * top-image form.
	 */
	final StyleTopImgFormView findTopImgForm() {
		StyleView style = getStyleView();
		if (style == null) {
			return null;
		}
		
		StyleListView listView = style.getStyleListView();
		if (listView == null) {
			return null;
		}
		
		int firstVisibleItem = listView.getFirstVisiblePosition();
		int index = listView.getPositionForView(style);
		
		// Example: first visible position 4 and this row at position 6 give child index 6 - 1 - 4
		// = 1, which is the row at position 5. If the row above has scrolled off, the index is
		// negative and getChildAt returns null.
		View topImgItemView = listView.getChildAt(index - 1 - firstVisibleItem);
		
		if (topImgItemView == null || !(topImgItemView instanceof StyleView)) {
			return null;
		}
		
		final StyleView topImgStyleView = (StyleView) topImgItemView;
		int count = topImgStyleView.getFormCount();
		
		for (int i = 0; i < count; i++) {
			FormView formView = topImgStyleView.getFormView(i);
			if (formView != null && (formView instanceof StyleTopImgFormView)) {
				if (formView.getVisibility() == View.VISIBLE) {
					return (StyleTopImgFormView) formView;
				}
			}
		}
		
		return null;
	}

	/**
	 * Data changes are ignored; the bar is rebuilt only by onDataBound.
	 */
	@Override
	public final void onDataChanged(Object data, Bundle bundle) {}
}
