/*
 * Shows the hero items of a DETAIL_HERO form in a paged layout and sizes it from the number of
 * pages. On a fresh bind, when state is FormAction.NONE, the pager is rebuilt; otherwise the
 * existing pager and adapter are reset with the new list. When the form reports more records than
 * it delivered, a specified pagination carrying the list button action is built, and onDataChanged
 * hands it to the more listener. onPrepare clears that pagination so the next bind can create it
 * again.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.view.OnPageSelectedListener;
import com.nd.android.pandareader.common.view.PagerLayout;
import com.nd.android.pandareader.zone.style.view.FormAction;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

import java.util.ArrayList;

public class HeroAreaMoreFormView extends HeroAreaBaseFormView
{

	/**
	 * Pages needed at two items per page; kept from the previous bind when the new data doesn't
	 * qualify.
	 */
	private int pageCount;

	private PagerLayout pager;

	private HeroAreaPagerAdapter pagerAdapter;

	private OnPageSelectedListener pagerChangeListener = new HeroAreaPageListener(this);

	/**
	 * Created at most once between onPrepare calls; stays null, and is passed on as null, when all
	 * records arrived.
	 */
	private BaseNdData.ExtendPagination extendPagination;

	public HeroAreaMoreFormView(Context context)
	{
		super(context);
	}

	public HeroAreaMoreFormView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override
	public Enum getStyle()
	{
		return NdDataConst.HeroAreaType.HERO_MORE;
	}

	@Override
	public void onDataChanged(Object data, Bundle extras)
	{
		super.onDataChanged(data, extras);
		// Pagination and loading end are reported only for a fresh bind, after the base class has
		// handled the data.
		if ((state == FormAction.NONE) && (this.styleViewMoreListener != null))
		{
			this.styleViewMoreListener.onPagination(this.extendPagination);
			this.styleViewMoreListener.onLoading(false);
		}
	}

	@Override
	public void onPrepare()
	{
		super.onPrepare();
		this.extendPagination = null;
	}

	@Override
	protected void onDataBound(Object data, Bundle extras)
	{
		super.onDataBound(data, extras);
		PagerLayout pagerLayout = null;
		if ((data != null) && ((data instanceof FormEntity)))
		{
			FormEntity formEntity = (FormEntity) data;
			if ((formEntity != null) && (formEntity.style == NdDataConst.FormStyle.DETAIL_HERO) && (formEntity.dataItemList != null) && (!formEntity.dataItemList.isEmpty()))
			{
				if (state == FormAction.NONE)
				{
					this.pager = null;
				}
				ArrayList dataItemList = formEntity.dataItemList;
				int itemCount = dataItemList.size();
				// Page count uses at most twice rowCol items, with rowCol 0 or less read as 2,
				// split two per page: 5 items with rowCol 2 count as 4 on 2 pages, and 3 items
				// also need 2 pages.
				int rowColCount = formEntity.rowCol > 0 ? formEntity.rowCol : 2;
				int shownCount = itemCount;
				if (shownCount > rowColCount * 2)
				{
					shownCount = rowColCount * 2;
				}
				if (shownCount % 2 == 0){
					pageCount = (shownCount / 2);
				}
				else
				{
					pageCount = (1 + shownCount / 2);
				}
				if ((formEntity.recordCount > itemCount) && (this.extendPagination == null))
				{
					this.extendPagination = new BaseNdData.ExtendPagination();
					this.extendPagination.tabIndex = 0;
					this.extendPagination.isSpecify = true;
					this.extendPagination.listButtonAction = formEntity.listButtonAction;
				}
				// A pager is created only when none exists, which after the reset above happens on
				// every fresh bind.
				if (this.pager == null)
				{
					this.pager = new PagerLayout(getContext());
					this.pager.setDampingSupport(extras.getBoolean("view_page_support_damping", true));
					this.pager.setOnPagerChangedListener(this.pagerChangeListener);
					HeroAreaPagerAdapter adapter = new HeroAreaPagerAdapter(this,  itemCount, rowColCount, dataItemList);
					this.pager.setAdapter(adapter);
					this.pagerAdapter = adapter;
				}
				// Resets the pager's adapter with the current item list.
				if (this.pagerAdapter != null)
				{
					this.pagerAdapter.reset( itemCount, rowColCount, dataItemList);
					this.pagerAdapter.a();
				}
				StyleView styleView = getStyleView();
				if (styleView != null)
				{
					// Restores the page saved under item_page in the row's extras; page 0 is
					// already the default.
					int pageIndex = styleView.getInt("item_page", 0);
					if (pageIndex != 0)
					{
						this.pager.setCurrentItem(pageIndex);
					}
				}
				attachView(this.pager, 128);
			}
			pagerLayout = this.pager;
		}
		// Layout params are rebuilt only on a fresh bind; other states keep the current layout
		// view.
		if (state == FormAction.NONE)
		{
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int pagerHeight = (int) (0.5D + TypedValue.applyDimension(1, 85.0F, displayMetrics));
			int pageSpace = (int) (0.5D + TypedValue.applyDimension(1, 25.0F, displayMetrics));
			// Height is 85 dp per page plus 25 dp between pages, with 15 dp extra for a single
			// page; at density 2.0 two pages give 2 × 170 + 50 = 390 px, and one page gives 170 +
			// 30 = 200 px.
			layoutParams.height = (pageSpace * (pageCount - 1) + pagerHeight * pageCount);
			if (pageCount == 1)
			{
				layoutParams.height += (int) (0.5D + TypedValue.applyDimension(1, 15.0F, displayMetrics));
			}
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.bottomMargin = (int) (0.5D + TypedValue.applyDimension(1, 8.0F, displayMetrics));
			setLayoutView(pagerLayout, layoutParams);
		}
	}
}
