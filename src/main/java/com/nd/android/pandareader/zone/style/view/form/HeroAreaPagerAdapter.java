/*
 * Splits a list of hero entries into grid pages for a HeroAreaMoreFormView pager. The constructor
 * and reset normalise the same three settings: a non-positive total falls back to the list size, a
 * non-positive column count falls back to 2, and the row count is always 2. The page builder
 * a(ViewGroup, int) turns one page's slice of the list into a vertical stack of horizontal strips
 * of StyleHeroView cells, and fills empty slots with placeholder cells. c() derives the page count
 * from the total and the grid size, and the returned outer view is the object later removed and
 * matched by identity.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nd.android.pandareader.zone.style.view.HeroHintLevel;
import com.nd.android.pandareader.zone.style.view.StyleHeroView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

import java.util.ArrayList;

final class HeroAreaPagerAdapter extends nd.android.support.v4.view.k
{
	public HeroAreaPagerAdapter(HeroAreaMoreFormView view, int nTotalCount, int nColorCount, ArrayList<FormEntity.StyleForm> list) {
		
		//将本属性复制一个
		formView = view;
		
		//修正条目总数
		if (nTotalCount <= 0)
		{
			// A null list gives a total of zero, and c() then reports zero pages.
			nTotalCount = list != null ? list.size() : 0;
		}
		
		//修正列数
		if (nColorCount <= 0)
		{
			nColorCount = 2;
		}
		
		//行数固定为2
		int nRowCount = 2;

		//设置参数
		totalItems = nTotalCount;
		// As the loops in a(ViewGroup, int) use them, columnCount is the number of horizontal
		// strips per page and rowCount is the number of cells in each strip.
		columnCount = nColorCount;
		rowCount = nRowCount;
		items = list;
	}
	
	final HeroAreaMoreFormView formView;
	
	private int totalItems;
	private int columnCount;
	private int rowCount;
	private ArrayList<FormEntity.StyleForm> items;
	
	//创建页面
	@Override
	public final Object a(ViewGroup container, int position)
	{
		int nColumnCount = columnCount;
		int nRowCount = rowCount;
		ArrayList<FormEntity.StyleForm> list = items;
		
		// This is the number of items per page; with the defaults it is 2 × 2 = 4, so page 1
		// starts at index 4.
		int chatCount = nColumnCount * nRowCount;
		int pageIdxCount = position * chatCount; //当前页首项的索引
		
		LinearLayout aroundView = null;
		// When the list is null or the page starts past its end, nothing is added and null is
		// returned.
		if (list != null && pageIdxCount < list.size())
		{
			
			Resources res = formView.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();

			aroundView = new LinearLayout(formView.getContext());
			aroundView.setOrientation(LinearLayout.VERTICAL);
			aroundView.setGravity(Gravity.CENTER_VERTICAL);
			// Converts dp to pixels and adds 0.5 before truncating, which rounds to the nearest
			// pixel; for example, 13dp at density 1.5 is 19.5 and gives 20.
			final int nPaddingHorizontalSize = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, dm) + 0.5);
			final int nPaddingVerticalSize = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm) + 0.5);
			aroundView.setPadding(nPaddingHorizontalSize, nPaddingVerticalSize, nPaddingHorizontalSize, nPaddingVerticalSize);
			
			ViewGroup.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams)rootParams).weight = 1;
			
			// This is the spacer placed before each strip, fixed at 25dp high; it is hidden before
			// the first strip.
			ViewGroup.LayoutParams verPaddingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams)verPaddingParams).height = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm) + 0.5);
			
			ViewGroup.LayoutParams colParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams)colParams).weight = 1;
			
			ViewGroup.LayoutParams colMarginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams)colMarginParams).width = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, dm) + 0.5);

			int nCount = list.size(); 
					
			// Each pass adds one spacer and one horizontal strip, and every cell, gap and strip
			// shares the LayoutParams objects created above.
			for (int col = 0; col < nColumnCount; ++ col)
			{
				ViewGroup verPadding = new LinearLayout(formView.getContext());
				aroundView.addView(verPadding, verPaddingParams);
				
				ViewGroup root = new LinearLayout(formView.getContext());
				((LinearLayout)root).setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout)root).setGravity(Gravity.CENTER_VERTICAL);
				aroundView.addView(root, rootParams);
				boolean bHasItem = false;
				
				for (int row = 0; row < nRowCount; ++ row)
				{
					// Cells are filled strip by strip; on page 1 with 2 strips of 2 cells, strip 1
					// cell 0 maps to index 1*2+0+4 = 6.
					int nIdxCount = col * nRowCount + row + pageIdxCount;
					StyleHeroView heroView = null;
					
					if (nIdxCount < nCount)
					{
						bHasItem = true;
						FormEntity.StyleForm form = list.get(nIdxCount);
						// Only StyleForm10 entries of type HERO_MORE get a real hero cell, and any
						// other entry falls through to the placeholder below.
						if (form != null && form instanceof FormEntity.StyleForm10)
						{
							FormEntity.StyleForm10 hero10 = (FormEntity.StyleForm10)form;
							
							if (hero10 != null && hero10.heroAreaType == NdDataConst.HeroAreaType.HERO_MORE)
							{
								heroView = new StyleHeroView(formView.getContext());
								heroView.setDrawablePullover(formView.drawablePullover);
								heroView.setStyle(HeroHintLevel.fromValue(hero10.heroStar));
								heroView.setHint(hero10.heroStar);
								heroView.setAvatarUrl(hero10.img);
								// The avatar is clickable only when the entry carries a user link.
								if (!TextUtils.isEmpty(hero10.userNameHref))
								{
									heroView.setOnAvatarClickListener(new UserNameClickListener(formView, hero10));
								}
								heroView.setUserAccount(hero10.userAccount);
								heroView.setStatInfo(hero10.statInfo);
								heroView.setLevel(hero10.heroLevelImg, 0);
							}
						}
					}
					if (heroView == null)
					{
						// A placeholder is VISIBLE only when the whole list fits in one page's
						// grid and the cell is not the first in its strip; otherwise it is
						// INVISIBLE but still takes its space. For example, with 3 items in a 2×2
						// grid, the empty slot at strip 1 cell 1 (index 3) shows the waiting text.
						boolean bInvisibleBegin = columnCount * rowCount >= nCount && row % nRowCount != 0;
						heroView = new StyleHeroView(formView.getContext());
						heroView.setStyle(HeroHintLevel.NONE);
						heroView.setUserAccount(res.getString(R.string.waiting_for_you));
						heroView.setStatInfo("?");
						heroView.setVisibility(bInvisibleBegin ? View.VISIBLE : View.INVISIBLE);
					}
					root.addView(heroView, colParams);
					// A gap view follows every cell except the last one in the strip.
					if (row != nRowCount - 1)
					{
						View margin = new LinearLayout(formView.getContext());
						root.addView(margin, colMarginParams);
					}
				}

				// A strip is kept when it held any index in range or the list is larger than one
				// page's grid; otherwise the strip and its spacer are GONE. For example, with 2
				// items in a 2×2 grid, strip 1 covers indices 2 and 3, so only strip 0 shows.
				boolean bRootVisible = (bHasItem || columnCount * rowCount < nCount);
				verPadding.setVisibility(bRootVisible && col != 0 ? View.VISIBLE : View.GONE);
				root.setVisibility(bRootVisible ? View.VISIBLE : View.GONE);
			}
			
		}

		if (aroundView != null)
		{
			container.addView(aroundView);
		}
		
		return aroundView;
	}

	/**
	 * Repeats the constructor's normalisation for new data, but it touches no views, so pages
	 * already built keep their content until they are built again.
	 */
	public final void reset(int nTotalCount, int nColorCount, ArrayList<FormEntity.StyleForm> list) {

		//修正条目总数
		if (nTotalCount <= 0)
		{
			nTotalCount = list != null ? list.size() : 0;
		}
		
		//修正列数
		if (nColorCount <= 0)
		{
			nColorCount = 2;
		}
		
		int nRowCount = 2;
		
		totalItems = nTotalCount;
		columnCount = nColorCount;
		rowCount = nRowCount;
		items = list;
		
	}
	
	//销毁页面
	@Override
	public final void a(ViewGroup container, int position, Object object)
	{
		final View view;
		// Only View objects are removed, so a null page from the page builder is skipped.
		if (object != null && object instanceof View)
		{
			view = (View)object;
			container.removeView(view);
		}
	}
	
	@Override
	public final boolean a(View view, Object object)
	{
		// This is an identity match, because the object the page builder returns is the page view
		// itself.
		return view == object;
	}
	
	//-2：页面需重新创建
	@Override
	public final int b()
	{
		return -2;
	}

	//页面总数
	@Override
	public final int c() {
		// Uses ceiling division of totalItems by the grid size: 5 items in a 2×2 grid give 5/4 = 1
		// with a remainder, so 2 pages, while exactly 8 items give 2 pages.
		return (totalItems % (columnCount * rowCount) == 0 )? (totalItems / (columnCount * rowCount)) : (totalItems / (columnCount * rowCount) + 1);
	}
}
