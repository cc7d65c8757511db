/*
 * Handles the server reply to a request that clears every favorite of one category, then wipes
 * that category's cache file, list and adapter. FavoriteDeleteConfirmListener builds it with the
 * same resType it hands to MetaDetailHelper.removeAllFavorite, together with a FavoriteFlag of
 * that type. All screen state is reached through
 * confirmListener.menuListener.longClickListener.metaDetail, the FavoriteMetaDetail shared by the
 * long-click dialog chain. Each reply ends in exactly one toast.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdResultData;

import java.io.File;

class FavoriteClearAllPullListener implements PullListener
{
	/**
	 * The only link from this listener to the FavoriteMetaDetail whose lists get cleared.
	 */
	final FavoriteDeleteConfirmListener confirmListener;
	/**
	 * Category code picked from the current tab; a reply whose flag differs is treated as a
	 * failure.
	 */
	private final int resType;
	
	FavoriteClearAllPullListener(FavoriteDeleteConfirmListener confirmListener , int resType)
	{
		this.confirmListener = confirmListener;
		this.resType = resType;
	}
	
	@Override
	public void onError(int errorCode, int nErrorID, RequestFlag requestFlag)
	{
		// Transport errors only show the network_error toast; nothing is cleared.
		ToastUtil.showToast(R.string.network_error);
	}

	public void onPulled(int resultCode, NdResultData resultData,
			RequestFlag requestFlag)
	{
		// Clearing needs resultCode 3005, a non-null mMetaDetailPullover, a non-null reply and a
		// FavoriteFlag; otherwise only the network_error toast is shown.
		if (resultCode == 3005 && confirmListener.menuListener.longClickListener.metaDetail.mMetaDetailPullover != null
				&& resultData != null && requestFlag != null
				&& requestFlag instanceof FavoriteFlag)
		{
			FavoriteFlag nRequestFlag = (FavoriteFlag) requestFlag;
			// For example, flag 8 arriving at a listener built with resType 5 falls to the failure
			// toast, so the wrong tab is never emptied.
			if (resultData.resultState == 10000 && nRequestFlag.flag == resType)
			{
				if (resultData.result)
				{
					// Categories map to metaDetail fields as 5 to *_first, 8 to *_second, 11 to
					// *_third and 6 to *_forth, and each case runs the same steps. Any other flag
					// clears nothing but still gets the success toast.
					switch (nRequestFlag.flag)
					{
					case 5:
						ContentValues contentValues = confirmListener.menuListener.longClickListener.metaDetail.getContentValues(
								1, 5);
						// The cache path comes from RequestType.QT, 1003, this flag and the
						// category's ContentValues; only an existing regular file is deleted.
						String filePath = NdDataLoader
								.buildCacheFilePath(
										RequestType.QT,
										1003,
										nRequestFlag, contentValues);
						File file = new File(filePath);
						if (file.exists() && file.isFile())
						{
							file.delete();
						}
						// The list and adapter are null-checked, and the list is cleared before
						// notifyDataSetChanged so the redraw shows no rows.
						if (null != confirmListener.menuListener.longClickListener.metaDetail.entryList_first)
							confirmListener.menuListener.longClickListener.metaDetail.entryList_first.clear();
						confirmListener.menuListener.longClickListener.metaDetail.hideFooterView(
								confirmListener.menuListener.longClickListener.metaDetail.lv_first,
								confirmListener.menuListener.longClickListener.metaDetail.footer_first);
						if (null != confirmListener.menuListener.longClickListener.metaDetail.adapter_first)
							confirmListener.menuListener.longClickListener.metaDetail.adapter_first.notifyDataSetChanged();
						// The empty-state view comes last, after the adapter is refreshed.
						confirmListener.menuListener.longClickListener.metaDetail.showEmptyView(5);
						break;
					case 6:
						ContentValues contentValues1 = confirmListener.menuListener.longClickListener.metaDetail.getContentValues(
								1, 6);
						String filePath1 = NdDataLoader
								.buildCacheFilePath(
										RequestType.QT,
										1003,
										nRequestFlag, contentValues1);
						File file1 = new File(filePath1);
						if (file1.exists() && file1.isFile())
						{
							file1.delete();
						}
						if (null != confirmListener.menuListener.longClickListener.metaDetail.entryList_forth)
							confirmListener.menuListener.longClickListener.metaDetail.entryList_forth.clear();
						confirmListener.menuListener.longClickListener.metaDetail.hideFooterView(
								confirmListener.menuListener.longClickListener.metaDetail.lv_forth,
								confirmListener.menuListener.longClickListener.metaDetail.footer_forth);
						if (null != confirmListener.menuListener.longClickListener.metaDetail.adapter_forth)
							confirmListener.menuListener.longClickListener.metaDetail.adapter_forth.notifyDataSetChanged();
						confirmListener.menuListener.longClickListener.metaDetail.showEmptyView(6);
						break;
					case 8:
						ContentValues contentValues2 = confirmListener.menuListener.longClickListener.metaDetail.getContentValues(
								1, 8);
						String filePath2 = NdDataLoader
								.buildCacheFilePath(
										RequestType.QT,
										1003,
										nRequestFlag, contentValues2);
						File file2 = new File(filePath2);
						if (file2.exists() && file2.isFile())
						{
							file2.delete();
						}
						if (null != confirmListener.menuListener.longClickListener.metaDetail.entryList_second)
							confirmListener.menuListener.longClickListener.metaDetail.entryList_second.clear();
						confirmListener.menuListener.longClickListener.metaDetail.hideFooterView(
								confirmListener.menuListener.longClickListener.metaDetail.lv_second,
								confirmListener.menuListener.longClickListener.metaDetail.footer_second);
						if (null != confirmListener.menuListener.longClickListener.metaDetail.adapter_second)
							confirmListener.menuListener.longClickListener.metaDetail.adapter_second.notifyDataSetChanged();
						confirmListener.menuListener.longClickListener.metaDetail.showEmptyView(8);
						break;
					case 11:
						ContentValues contentValues3 = confirmListener.menuListener.longClickListener.metaDetail.getContentValues(
								1, 11);
						String filePath3 = NdDataLoader
								.buildCacheFilePath(
										RequestType.QT,
										1003,
										nRequestFlag, contentValues3);
						File file3 = new File(filePath3);
						if (file3.exists() && file3.isFile())
						{
							file3.delete();
						}
						if (null != confirmListener.menuListener.longClickListener.metaDetail.entryList_third)
							confirmListener.menuListener.longClickListener.metaDetail.entryList_third.clear();
						confirmListener.menuListener.longClickListener.metaDetail.hideFooterView(
								confirmListener.menuListener.longClickListener.metaDetail.lv_third,
								confirmListener.menuListener.longClickListener.metaDetail.footer_third);
						if (null != confirmListener.menuListener.longClickListener.metaDetail.adapter_third)
							confirmListener.menuListener.longClickListener.metaDetail.adapter_third.notifyDataSetChanged();
						confirmListener.menuListener.longClickListener.metaDetail.showEmptyView(11);
						break;
					default:
						break;
					}
					// An empty message or the exact text true becomes the
					// usergrade_favorite_del_success string, written back into resultData; any
					// other server message is shown unchanged.
					if (TextUtils.isEmpty(resultData.resultMessage)
							|| resultData.resultMessage.equals(Boolean
									.toString(true)))
					{
						resultData.resultMessage = ApplicationInit.appContext
								.getString(R.string.usergrade_favorite_del_success);
					}
					ToastUtil.showToast(resultData.resultMessage);
				} else
				{
					// Shows the server message if present, else usergrade_favorite_del_fail.
					ToastUtil.showToast(!TextUtils.isEmpty(resultData.resultMessage) ? resultData.resultMessage
							: ApplicationInit.appContext
									.getString(R.string.usergrade_favorite_del_fail));
				}
			} else
			{
				// A wrong resultState or a flag mismatch uses the same fallback as a false result.
				ToastUtil.showToast(!TextUtils.isEmpty(resultData.resultMessage) ? resultData.resultMessage
						: ApplicationInit.appContext
								.getString(R.string.usergrade_favorite_del_fail));
			}
		} else
		{
			ToastUtil.showToast(R.string.network_error);
		}
	}

	@Override
	public void onPulled(int nActionId, Object object,
			RequestFlag nRequestFlag)
	{
		// Loader entry point; a non-null payload that is not NdResultData throws
		// ClassCastException at this cast.
		onPulled(nActionId, (NdResultData) object, nRequestFlag);
	}
}
