/*
 * Shows TOP_IMG items as a paged strip in a PagerLayout placed at the bottom of its frame. Each
 * valid bind builds a new pager and StyleTopImgFormPagerAdapter from the record count, rowCol and
 * data items. Page changes go to StyleTopImgFormPageListener. A non-zero "item_page" value saved
 * in the shell StyleView restores the page. getChildView walks down from the pager view to the
 * touched child.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.view.CoverStyle;
import com.nd.android.pandareader.common.view.OnPageSelectedListener;
import com.nd.android.pandareader.common.view.PagerLayout;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.StyleBookCoverView;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

public class StyleTopImgFormView extends FormView {

	private PagerLayout pagerLayout;
	private StyleTopImgFormPagerAdapter pagerAdapter;
	
	private OnPageSelectedListener pagerChangeListener = new StyleTopImgFormPageListener(this);
	
	public StyleTopImgFormView(Context context) {
		this(context, null);
	}

	public StyleTopImgFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Each step converts the hit point into the next group's coordinates by subtracting its left
	 * and top. For example, (100, 50) over a group at left 10, top 20 is searched as (90, 30). The
	 * walk stops at a StyleBookCoverView, a non-group view or null.
	 */
	@Override 
	public final View getChildView(int hitX, int hitY) {
		View view = pagerLayout != null ? pagerLayout.getPagerView() : null;
		while (view != null && view instanceof ViewGroup) {
			hitX = hitX - view.getLeft();
			hitY = hitY - view.getTop();
			view = findHitChild(view, hitX, hitY);
			if (view instanceof StyleBookCoverView) {
				break;
			}
		}
		
		return view;
	} 
	
	@Override
	public final Enum getStyle() {
		return NdDataConst.FormStyle.TOP_IMG;
	}
	
	@Override
	public final void onDataBound(Object data, Bundle bundle) {
		PagerLayout panel = null;
		super.onDataBound(data, bundle);

		if (data != null && data instanceof FormEntity) {
			FormEntity entity = (FormEntity) data;
			if (entity != null && entity.style == NdDataConst.FormStyle.TOP_IMG &&
					entity.dataItemList != null && !entity.dataItemList.isEmpty()) {
				
				// the pager is rebuilt on every bind
				pagerLayout = null;
				if (pagerLayout == null) {
					pagerLayout = new PagerLayout(getContext());
					// The bundle is read without a null check, so a bind with a TOP_IMG entity
					// needs one. Damping defaults to on.
					pagerLayout.setDampingSupport(bundle.getBoolean("view_page_support_damping", true));
					pagerLayout.setOnPagerChangedListener(pagerChangeListener);
					pagerAdapter = new StyleTopImgFormPagerAdapter(this, 
							entity.recordCount, entity.rowCol, entity.dataItemList);
			        pagerLayout.setAdapter(pagerAdapter);
			        attachView(pagerLayout, 128);
				}
				
				if (pagerAdapter != null) {
					pagerAdapter.setData(entity.recordCount, entity.rowCol, entity.dataItemList);
					pagerAdapter.a();
				}
				
				StyleView shell = getStyleView();
				if (shell != null) {
					int pageIndex = shell.getInt("item_page", 0);
					// Page 0 is the pager's starting page, so only other values are applied.
					if (pageIndex != 0) {
						pagerLayout.setCurrentItem(pageIndex);
					}
				}
			}
			// When the entity fails the check, whatever pagerLayout holds from an earlier bind, or
			// null, is laid out.
			panel = pagerLayout;
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Height is 30sp plus the default cover drawable's intrinsic height plus 56dp, each
		// rounded by adding 0.5. At density 2 with a 150 px cover: 60 + 150 + 112 = 322 px, with a
		// 16 px bottom margin.
		int height = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, dm) + 0.5);
		CoverStyle coverStyle = CoverStyle.DEFAULT;
		int coverHeight = getResources().getDrawable(CoverStyle.getDrawableRes(coverStyle)).getIntrinsicHeight();
		height += coverHeight;
		height += (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, dm) + 0.5);
		lp.height = height;
		lp.gravity = Gravity.BOTTOM;
		lp.bottomMargin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm) + 0.5);
		setLayoutView(panel, lp);
	}

	@Override
	public final void onDataChanged(Object data, Bundle bundle) {
		
	} 
	
	@Override 
	public final void refresh() {
		super.refresh();
	}

	/**
	 * Steps the pager one item back.
	 */
	public final void startPaging() {
		if (pagerLayout != null) {
			pagerLayout.previousItem();
		}
	}

	/**
	 * Steps the pager one item forward.
	 */
	public final void stopPaging() {
		if (pagerLayout != null) {
			pagerLayout.nextItem();
		}
	}

}
