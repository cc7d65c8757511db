/*
 * Handles the reply to a favorite-delete request. A reply is applied only when it carries token
 * 3004, a FavoriteFlag whose flag equals the category the delete was issued for, resultState 10000
 * and a true result. In that case the entry is removed from the owner's list for that category, a
 * cached list file is deleted when the entry sat near the top, the adapter is refreshed, the empty
 * view is re-evaluated and a success toast is shown. The owner is reached through
 * parent.menuListener.longClickListener.metaDetail, and its entry lists and adapters are the same
 * ones FavoriteMetaDetailPullListener fills. Other replies show the server's message or a fallback
 * failure string, and errors show a network-error toast.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.personal.FavoriteFlag;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdFavoriteData;
import com.nd.netprotocol.NdResultData;

import java.io.File;

class FavoriteDeletePullListener implements PullListener
{
    /**
     * Only read in the constructor, to reach the owner.
     */
    final FavoriteDeleteConfirmListener parent;
    /**
     * Resolved once at construction, so the whole parent chain must be non-null then or the
     * constructor throws a NullPointerException.
     */
    private final FavoriteMetaDetail owner;
    /**
     * Category the delete was sent for; a reply whose flag differs is treated as a failure.
     */
    private final int resType;
    /**
     * Matched in the owner's list with indexOf and remove, so both rely on Entry's equals.
     */
    private final NdFavoriteData.Entry entry;

    FavoriteDeletePullListener(final FavoriteDeleteConfirmListener parent, final int resType, final NdFavoriteData.Entry entry){
        this.parent = parent;
        this.owner = parent.menuListener.longClickListener.metaDetail;
        this.resType = resType;
        this.entry = entry;
    }

	public void onPulled(int pullToken, NdResultData resultData,
			RequestFlag flag) {

		boolean isSuccess = false;
		// The instanceof test already excludes a null flag. If any condition fails, the method
		// shows only the network-error toast at the end.
		if(pullToken == 3004 && owner.mMetaDetailPullover != null && resultData != null && flag != null && flag instanceof FavoriteFlag)
		{
			isSuccess = true;
			LogUtils.debug("$$  " + resultData);
		}
        
        //成功填充数据
        if(isSuccess)
        {
        	FavoriteFlag favoriteFlag = (FavoriteFlag)flag;

        	// Both the state code and the category match are needed. For example, a reply flagged
        	// 6 arriving for a listener built with resType 5 shows the failure message and leaves
        	// every list untouched.
        	if(resultData.resultState == 10000 && favoriteFlag.flag == this.resType)
        	{
	        	if(resultData.result)
	        	{
		        	// Flags 5, 6, 8 and 11 select the list fields first, forth, second and third
		        	// respectively. Any other flag changes no list but still reaches the success
		        	// toast below.
		        	switch (favoriteFlag.flag) {
		        	case 5:
		        		// 从UI中移除entry，更新列表
		                if(owner.entryList_first != null)
		                {
		                	// A result of -1 means the entry is not in this list: nothing is
		                	// removed or deleted, but showEmptyView still runs.
		                	int oldindex = owner.entryList_first.indexOf(entry);
		                	// The cache file is deleted only for positions 0 to 19. For example,
		                	// an entry at index 25 is removed from the list, but the cache file is
		                	// kept.
		                	if(oldindex >= 0 && oldindex < 20)
		                	{
		                		//删除网络缓存
			                	ContentValues contentValue = owner.getContentValues(1, 5);
								// The path is built from token 1003, which is the token the list
								// listener accepts. It also uses the reply's own flag and the
								// values from getContentValues(1, 5). The file is deleted only if
								// it exists and is a regular file, so a missing file or a
								// directory at that path is left alone.
								String path = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValue);
								File file = new File(path);
								if(file.exists() && file.isFile())
								{
									file.delete();
								}
		                	}
		                	
		                	if(oldindex >= 0)
		                	{
		                		// The index was taken before this call, and remove drops the first
		                		// equal occurrence.
		                		owner.entryList_first.remove(entry);
		                		if(owner.adapter_first != null)
								{
		                			owner.adapter_first.notifyDataSetChanged();
								}
		                	}
		                }
		        		// Runs even when the entry was not found or the list is null.
		        		owner.showEmptyView(5);
		        		break;
		        	case 6:
		        		
		        		// 从UI中移除entry，更新列表
		                if(owner.entryList_forth != null)
		                {
		                	// Same steps as flag 5, applied to the forth list and
		                	// getContentValues(1, 6).
		                	int oldindex = owner.entryList_forth.indexOf(entry);
		                	if(oldindex >= 0 && oldindex < 20)
		                	{
		                		//删除网络缓存
			                	ContentValues contentValue = owner.getContentValues(1, 6);
								String path = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValue);
								File file = new File(path);
								if(file.exists() && file.isFile())
								{
									file.delete();
								}
		                	}
		                	
		                	if(oldindex >= 0)
		                	{
		                		owner.entryList_forth.remove(entry);
		                		if(owner.adapter_forth != null)
								{
		                			owner.adapter_forth.notifyDataSetChanged();
								}
		                	}
		                }
		                
		        		owner.showEmptyView(6);
		        		break;
		        	case 8:
		        		
		        		// 从UI中移除entry，更新列表
		                if(owner.entryList_second != null)
		                {
		                	// Same steps as flag 5, applied to the second list and
		                	// getContentValues(1, 8).
		                	int oldindex = owner.entryList_second.indexOf(entry);
		                	if(oldindex >= 0 && oldindex < 20)
		                	{
		                		//删除网络缓存
			                	ContentValues contentValue = owner.getContentValues(1, 8);
								String path = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValue);
								File file = new File(path);
								if(file.exists() && file.isFile())
								{
									file.delete();
								}
		                	}
		                	
		                	if(oldindex >= 0)
		                	{
		                		owner.entryList_second.remove(entry);
		                		if(owner.adapter_second != null)
								{
		                			owner.adapter_second.notifyDataSetChanged();
								}
		                	}
		                }
		                
		        		owner.showEmptyView(8);
		        		break;
		        	case 11:
		        		
		        		// 从UI中移除entry，更新列表
		                if(owner.entryList_third != null)
		                {
		                	// Same steps as flag 5, applied to the third list and
		                	// getContentValues(1, 11).
		                	int oldindex = owner.entryList_third.indexOf(entry);
		                	if(oldindex >= 0 && oldindex < 20)
		                	{
		                		//删除网络缓存
			                	ContentValues contentValue = owner.getContentValues(1, 11);
								String path = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValue);
								File file = new File(path);
								if(file.exists() && file.isFile())
								{
									file.delete();
								}
		                	}
		                	
		                	if(oldindex >= 0)
		                	{
		                		owner.entryList_third.remove(entry);
		                		if(owner.adapter_third != null)
								{
		                			owner.adapter_third.notifyDataSetChanged();
								}
		                	}
		                }
		                
		        		owner.showEmptyView(11);
		        		break;

					default:
						break;
					}
		        	
		        	// A message that is empty or exactly the text "true" is replaced by the
		        	// localized success string. Any other server text is shown as sent.
		        	if(TextUtils.isEmpty(resultData.resultMessage) || resultData.resultMessage.equals(Boolean.toString(true)))
		    		{
		    			resultData.resultMessage = ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_success);
		    		}
		    		
		        	ToastUtil.show(resultData.resultMessage);
	        	}
	        	else
	        	{
	        		//删除失败
	        		ToastUtil.show(!TextUtils.isEmpty(resultData.resultMessage) ? resultData.resultMessage
	        				: ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_fail));
	        	}
        	}
        	else
        	{
        		//删除失败
        		ToastUtil.show(!TextUtils.isEmpty(resultData.resultMessage) ? resultData.resultMessage
        				: ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_fail));
        	}
        }
		else {
			// Reached for any reply rejected by the first check.
			ToastUtil.show(R.string.network_error);
		}
	}

	/**
	 * A non-null result that is not an NdResultData throws ClassCastException here. A null result
	 * passes through and gets the network-error toast.
	 */
	@Override
	public void onPulled(int pullToken, Object resultData, RequestFlag flag) {
		onPulled(pullToken, (NdResultData)resultData, flag);
	}

	/**
	 * No list or cache is touched on error.
	 */
	@Override
	public void onError(int pullToken, int resultCode, RequestFlag flag) {
    	ToastUtil.show(R.string.network_error);
	}
}
