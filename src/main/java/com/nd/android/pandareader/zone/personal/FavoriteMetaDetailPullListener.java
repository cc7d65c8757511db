/*
 * Applies the reply to a favorite-list request to one of the owner's four tabs, chosen by the
 * FavoriteFlag value 5, 6, 8 or 11 (the fields suffixed first, forth, second and third). When the
 * list is non-empty it hides the tab's error and empty views and copies the page info. It then
 * clears the tab's list if marked overdue, drops incoming entries already present, appends the
 * rest, toggles the footer, attaches or notifies the adapter and clears the overdue mark. An empty
 * list clears overdue data, hides the footer and shows the empty view, while a rejected reply or
 * an error shows the error view. Each onPulled also completes the tab's refresh state and resets
 * owner.future.
 */
package com.nd.android.pandareader.zone.personal;

import android.view.View;

import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.zone.personal.FavoriteMetaDetail.FavoriteFlag;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdFavoriteData;
import com.nd.netprotocol.NdFavoriteData.Entry;

import java.util.ArrayList;
import java.util.List;

class FavoriteMetaDetailPullListener implements PullListener {

	/**
	 * Its entry lists, adapters and overdue marks are shared with FavoriteDeletePullListener,
	 * which removes entries from the same lists.
	 */
	final FavoriteMetaDetail owner;
	
	FavoriteMetaDetailPullListener(FavoriteMetaDetail owner) {
		this.owner = owner;
	}
	
	public void onPulled(int pullToken, NdFavoriteData resultData,
			RequestFlag flag) {
		

		//关闭进度条
        owner.hideWaitting();
        
		boolean isSuccess = false;
		// Data is stored on the owner before resultState is checked, so even a reply with a
		// failing state replaces the previous owner.ndFavoriteData.
		if(pullToken == 1003 && resultData != null && flag != null && flag instanceof FavoriteFlag)
		{
			isSuccess = true;
			owner.ndFavoriteData = resultData;
			LogUtils.debug("$$  " + owner.ndFavoriteData);
		}
		
        //成功填充数据
        if(isSuccess)
        {
        	FavoriteFlag favoriteFlag = (FavoriteFlag)flag;
        	// With any other state no tab view changes here, not even the error view. Only the
        	// refresh completion and the future reset below run.
        	if(owner.ndFavoriteData.resultState == 10000)
        	{
        	// A null list takes the empty branch, the same as an empty one.
        	if(owner.ndFavoriteData.entryList != null && !owner.ndFavoriteData.entryList.isEmpty())
        	{
	        	switch (favoriteFlag.flag) {
				case 5:
					// 隐藏无网络
					if (null != owner.rg_first && owner.rg_first.isErrorViewShow()) {
						owner.rg_first.hideErrorView();
					}
					
					// 隐藏收藏为空
					if (null != owner.none_first) {
						owner.none_first.setVisibility(View.GONE);
					}
					
					// 显示收藏列表
					if (null != owner.lv_first) {
						owner.lv_first.setVisibility(View.VISIBLE);
					}
					
					// Copied before the merge, so the footer check below uses this reply's page
					// numbers.
					owner.pageInfo_first.setPageInfo(owner.ndFavoriteData.pageInfo);
					if(owner.entryList_first != null)
					{
						// An overdue tab is cleared so this reply replaces its contents instead of
						// being appended.
						if(owner.isOverdue_first)
						{
							owner.entryList_first.clear();
						}
						
						// Entries already present, by contains and equals, are removed from the
						// incoming list, which changes owner.ndFavoriteData.entryList itself. For
						// example, with A and B shown and B and C received, only C is appended.
						if(!owner.entryList_first.isEmpty())
						{
							List<Entry> removes = new ArrayList<Entry>();
							for (Entry entry : owner.ndFavoriteData.entryList) {
								if(null != entry && owner.entryList_first.contains(entry))
									removes.add(entry);
							}
							owner.ndFavoriteData.entryList.removeAll(removes);
						}
						// Appending keeps the earlier pages first.
						owner.entryList_first.addAll(owner.ndFavoriteData.entryList);
					}
					
					//显示/隐藏FootView
					if(owner.pageInfo_first != null)
					{
						// The footer stays while more pages remain. For example, pageIndex 2 of
						// pageNum 3 shows it, and 3 of 3 hides it.
						if(owner.pageInfo_first.pageIndex < owner.pageInfo_first.pageNum)
						{
							owner.showFooterView(owner.lv_first, owner.footer_first);
						}
						else
						{
							owner.hideFooterView(owner.lv_first, owner.footer_first);
						}
					}
					
					// After an overdue reload the adapter is set again, which rebinds the list
					// view to the replaced data.
					if(owner.isOverdue_first)
					{
						if(owner.lv_first != null && owner.adapter_first != null)
						{
							owner.lv_first.setAdapter(owner.adapter_first);
						}
					}

					// On first load the adapter is attached only once it has items, so an empty
					// adapter is never attached here.
					if(owner.lv_first != null && owner.lv_first.getAdapter() == null)
					{
						if(owner.adapter_first != null && !owner.adapter_first.isEmpty())
						{
							owner.lv_first.setAdapter(owner.adapter_first);
						}
					}

					if(owner.adapter_first != null)
					{
						owner.adapter_first.notifyDataSetChanged();
					}
					// Cleared so the next reply for this tab appends rather than replaces.
					owner.isOverdue_first = false;
					
					break;
					
				// Same steps as flag 5, using the forth fields.
				case 6:
					// 隐藏无网络
					if (null != owner.rg_forth && owner.rg_forth.isErrorViewShow()) {
						owner.rg_forth.hideErrorView();
					}
					
					// 隐藏收藏为空
					if (null != owner.none_forth) {
						owner.none_forth.setVisibility(View.GONE);
					}
					
					// 显示收藏列表
					if (null != owner.lv_forth) {
						owner.lv_forth.setVisibility(View.VISIBLE);
					}
					
					owner.pageInfo_forth.setPageInfo(owner.ndFavoriteData.pageInfo);
					if(owner.entryList_forth != null)
					{
						if(owner.isOverdue_forth)
						{
							owner.entryList_forth.clear();
						}
						
						if(!owner.entryList_forth.isEmpty())
						{
							List<Entry> removes = new ArrayList<Entry>();
							for (Entry entry : owner.ndFavoriteData.entryList) {
								if(null != entry && owner.entryList_forth.contains(entry))
									removes.add(entry);
							}
							owner.ndFavoriteData.entryList.removeAll(removes);
						}
						owner.entryList_forth.addAll(owner.ndFavoriteData.entryList);
					}
					
					//显示/隐藏FootView
					if(owner.pageInfo_forth != null)
					{
						if(owner.pageInfo_forth.pageIndex < owner.pageInfo_forth.pageNum)
						{
							owner.showFooterView(owner.lv_forth, owner.footer_forth);
						}
						else
						{
							owner.hideFooterView(owner.lv_forth, owner.footer_forth);
						}
					}
					
					if(owner.isOverdue_forth)
					{
						if(owner.lv_forth != null && owner.adapter_forth != null)
						{
							owner.lv_forth.setAdapter(owner.adapter_forth);
						}
					}

					if(owner.lv_forth != null && owner.lv_forth.getAdapter() == null)
					{
						if(owner.adapter_forth != null && !owner.adapter_forth.isEmpty())
						{
							owner.lv_forth.setAdapter(owner.adapter_forth);
						}
					}

					if(owner.adapter_forth != null)
					{
						owner.adapter_forth.notifyDataSetChanged();
					}
					owner.isOverdue_forth = false;
					break;
					
				// Same steps as flag 5, using the second fields.
				case 8:
					// 隐藏无网络
					if (null != owner.rg_second && owner.rg_second.isErrorViewShow()) {
						owner.rg_second.hideErrorView();
					}
					
					// 隐藏收藏为空
					if (null != owner.none_second) {
						owner.none_second.setVisibility(View.GONE);
					}
					
					// 显示收藏列表
					if (null != owner.lv_second) {
						owner.lv_second.setVisibility(View.VISIBLE);
					}
					
					owner.pageInfo_second.setPageInfo(owner.ndFavoriteData.pageInfo);
					if(owner.entryList_second != null)
					{
						if(owner.isOverdue_second)
						{
							owner.entryList_second.clear();
						}
						
						if(!owner.entryList_second.isEmpty())
						{
							List<Entry> removesEntry = new ArrayList<Entry>();
							for (Entry entry : owner.ndFavoriteData.entryList) {
								if(null != entry && owner.entryList_second.contains(entry))
									removesEntry.add(entry);
							}
							owner.ndFavoriteData.entryList.removeAll(removesEntry);
						}
						
						owner.entryList_second.addAll(owner.ndFavoriteData.entryList);
					}
					
					//显示/隐藏FootView
					if(owner.pageInfo_second != null)
					{
						if(owner.pageInfo_second.pageIndex < owner.pageInfo_second.pageNum)
						{
							owner.showFooterView(owner.lv_second, owner.footer_second);
						}
						else
						{
							owner.hideFooterView(owner.lv_second, owner.footer_second);
						}
					}
					
					if(owner.isOverdue_second)
					{
						if(owner.lv_second != null && owner.adapter_second != null)
						{
							owner.lv_second.setAdapter(owner.adapter_second);
						}
					}

					if(owner.lv_second != null && owner.lv_second.getAdapter() == null)
					{
						if(owner.adapter_second != null && !owner.adapter_second.isEmpty())
						{
							owner.lv_second.setAdapter(owner.adapter_second);
						}
					}

					if(owner.adapter_second != null)
					{
						owner.adapter_second.notifyDataSetChanged();
					}
					owner.isOverdue_second = false;
					
					break;
					
				// Same steps as flag 5, using the third fields.
				case 11:
					// 隐藏无网络
					if (null != owner.rg_third && owner.rg_third.isErrorViewShow()) {
						owner.rg_third.hideErrorView();
					}
					
					// 隐藏收藏为空
					if (null != owner.none_third) {
						owner.none_third.setVisibility(View.GONE);
					}
					
					// 显示收藏列表
					if (null != owner.lv_third) {
						owner.lv_third.setVisibility(View.VISIBLE);
					}
					
					owner.pageInfo_third.setPageInfo(owner.ndFavoriteData.pageInfo);
					if(owner.entryList_third != null)
					{
						if(owner.isOverdue_third)
						{
							owner.entryList_third.clear();
						}
						
						if(!owner.entryList_third.isEmpty())
						{
							List<Entry> removesEntry = new ArrayList<Entry>();
							for (Entry entry : owner.ndFavoriteData.entryList) {
								if(null != entry && owner.entryList_third.contains(entry))
									removesEntry.add(entry);
							}
							owner.ndFavoriteData.entryList.removeAll(removesEntry);
						}
						
						owner.entryList_third.addAll(owner.ndFavoriteData.entryList);
					}
					
					//显示/隐藏FootView
					if(owner.pageInfo_third != null)
					{
						if(owner.pageInfo_third.pageIndex < owner.pageInfo_third.pageNum)
						{
							owner.showFooterView(owner.lv_third, owner.footer_third);
						}
						else
						{
							owner.hideFooterView(owner.lv_third, owner.footer_third);
						}
					}
					
					if(owner.isOverdue_third)
					{
						if(owner.lv_third != null && owner.adapter_third != null)
						{
							owner.lv_third.setAdapter(owner.adapter_third);
						}
					}

					if(owner.lv_third != null && owner.lv_third.getAdapter() == null)
					{
						if(owner.adapter_third != null && !owner.adapter_third.isEmpty())
						{
							owner.lv_third.setAdapter(owner.adapter_third);
						}
					}

					if(owner.adapter_third != null)
					{
						owner.adapter_third.notifyDataSetChanged();
					}
					owner.isOverdue_third = false;
					
					break;

				default:
					break;
				}
        	}
			else
			{
	        	// No entries were returned. An overdue tab is emptied, while a tab loading a
	        	// further page keeps what it already shows.
	        	switch (favoriteFlag.flag) {
				case 5:
					if(owner.isOverdue_first && owner.entryList_first != null)
					{
						owner.entryList_first.clear();
					}
					// The footer is hidden because an empty page means nothing more can be loaded.
					owner.hideFooterView(owner.lv_first, owner.footer_first);
					if(owner.adapter_first != null)
					{
						owner.adapter_first.notifyDataSetChanged();
					}
					owner.isOverdue_first = false;
					break;
					
				case 6:
					if(owner.isOverdue_forth && owner.entryList_forth != null)
					{
						owner.entryList_forth.clear();
					}
					owner.hideFooterView(owner.lv_forth, owner.footer_forth);
					if(owner.adapter_forth != null)
					{
						owner.adapter_forth.notifyDataSetChanged();
					}
					owner.isOverdue_forth = false;
					break;
					
				case 8:
					if(owner.isOverdue_second && owner.entryList_second != null)
					{
						owner.entryList_second.clear();
					}
					owner.hideFooterView(owner.lv_second, owner.footer_second);
					if(owner.adapter_second != null)
					{
						owner.adapter_second.notifyDataSetChanged();
					}
					owner.isOverdue_second = false;
					break;
					
				case 11:
					if(owner.isOverdue_third && owner.entryList_third != null)
					{
						owner.entryList_third.clear();
					}
					owner.hideFooterView(owner.lv_third, owner.footer_third);
					if(owner.adapter_third != null)
					{
						owner.adapter_third.notifyDataSetChanged();
					}
					owner.isOverdue_third = false;
					break;

				default:
					break;
				}
	        	
	        	//空数据提示
	        	owner.showEmptyView(favoriteFlag.flag);
			}
        	}
        }
		else {
			// If the flag is not a FavoriteFlag, a rejected reply changes nothing visible beyond
			// hiding the waiting indicator.
			if(flag != null && flag instanceof FavoriteFlag)
			{
				FavoriteFlag favoriteFlag = (FavoriteFlag)flag;
				owner.showErrorView(favoriteFlag.flag);
			}
		}
		
		//数据加载完成
		if (flag != null && flag instanceof FavoriteFlag) {
			FavoriteFlag favoriteFlag = (FavoriteFlag) flag;
			//隐藏刷新状态
			owner.refreshViewComplete(favoriteFlag.flag);
		}
		
		//清除当前请求
		owner.future = null;
	}

	/**
	 * A non-null result that is not an NdFavoriteData throws ClassCastException here. A null
	 * result is rejected by the token check and leads to the error view.
	 */
	@Override
	public void onPulled(int pullToken, Object resultData, RequestFlag flag) {
		onPulled(pullToken, (NdFavoriteData)resultData, flag);
	}

	/**
	 * Unlike onPulled, this leaves owner.future as it is.
	 */
	@Override
	public void onError(int pullToken, int resultCode, RequestFlag flag) {
		
        //关闭进度条
		owner.hideWaitting();
		
		// Without a FavoriteFlag no tab can be chosen, so only the waiting indicator is hidden.
		if(flag != null && flag instanceof FavoriteFlag)
		{
			FavoriteFlag favoriteFlag = (FavoriteFlag)flag;
			
			//隐藏刷新状态
			owner.refreshViewComplete(favoriteFlag.flag);
			owner.showErrorView(favoriteFlag.flag);
		}
	}
}
