/*
 * Shows a WIN_AD form as an auto-advancing pager over all its items, taking the period and a lock
 * flag from the first item when it is a StyleForm1. Each valid bind in onDataBound builds a new
 * pager, restores the page saved under item_page on the style view, and sets the height from the
 * lock flag. refresh, stopAutoScroll and startAutoScroll act on the pager from the last valid bind
 * and do nothing before one exists.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.view.OnPageSelectedListener;
import com.nd.android.pandareader.common.view.TimerPagerLayout;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm1;
import com.nd.netprotocol.NdDataConst;
import com.nd.netprotocol.NdDataConst.FormStyle;

import java.util.ArrayList;

/**
 * 
 * 悬浮窗广告样式
 * 
 */
public class StyleWinAdFormView extends FormView {
	
	private TimerPagerLayout pager;
	/**
	 * A single listener instance is shared by every pager this view creates.
	 */
	private OnPageSelectedListener pagerChangeListener = new WinAdPageChangeListener(this);
	private boolean locked;

	public StyleWinAdFormView(Context context) {
		super(context);
	}

	public StyleWinAdFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getStyle() {
		return NdDataConst.FormStyle.WIN_AD;
	}

	@Override
	public final void onDataBound(Object data, Bundle bundle) {
		super.onDataBound(data, bundle);
		TimerPagerLayout view = null;
		// The default period is 3000ms, used when the first item gives no positive timer.
		long timer = 3000L;
		// Reset on each bind, so the 85dp height applies unless the new first item sets
		// canNotChange.
		locked = false;
		if (data != null && data instanceof FormEntity) {
			FormEntity form = (FormEntity) data;
			if (form != null && form.style == FormStyle.WIN_AD) {
				if (form.dataItemList != null && !form.dataItemList.isEmpty()) {
					ArrayList<StyleForm> items = form.dataItemList;
					int count = items.size();
					StyleForm item = items.get(0);
					if (item != null && item instanceof StyleForm1) {
						final StyleForm1 winAdForm = (StyleForm1) item;
						locked = winAdForm.canNotChange;
						if (winAdForm.timer > 0L) {
							// The item's timer is given in seconds, so 5 becomes 5000ms.
							timer = winAdForm.timer * 1000L;
						}
					}
					pager = new TimerPagerLayout(getContext());
					pager.setDampingSupport(bundle.getBoolean("view_page_support_damping", true));
					pager.setOnPagerChangedListener(pagerChangeListener);
					attachView(pager, 128);
					WinAdPagerAdapter adapter = new WinAdPagerAdapter(this);
					adapter.a(items);
					pager.setAdapter(adapter);
					StyleView style = getStyleView();
					if (style != null) {
					    int currentItem = style.getInt("item_page", 0);
					    // A saved page of 0 leaves the pager on the page where the new adapter
					    // starts it.
					    if (currentItem != 0) {
                            pager.setCurrentItem(currentItem);
                        }
					}
					// Only a form with more than one item auto-advances; a single item also has
					// scrolling turned off.
					if (count > 1L) {
						pager.setPeriod(timer);
						pager.startTimer();
					} else {
						pager.setScollEnable(false);
					}
				}
			}
			// 数据无效时沿用上一次创建的 pager
			view = pager;
		}
		// Locked ads get 70dp of height and the others get 85dp.
		final int dimenId = locked ? 70 : 85;
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5 before the int cast rounds the positive size to the nearest pixel, so 127.5
		// becomes 128.
		layoutParams.height = (int) (ReaderUtils.applyDimension(1, dimenId) + 0.5);
		setLayoutView(view, layoutParams);
	}

	@Override
	public final void onDataChanged(Object data, Bundle bundle) {}
	
	@Override
	public final void refresh() {
		super.refresh();
		if (pager != null) {
			pager.stopAndResetPeriod();
		}
	}
	
	public final void stopAutoScroll() {
		if (pager != null) {
			pager.cancelTimer();
		}
	}
	
	public final void startAutoScroll() {
		if (pager != null) {
			pager.startTimer();
		}
	}
}
