/*
 * Handles the reply to a clear-favorites request started through a ClearTab, emptying one
 * category's cache file, list and adapter on success and toasting the outcome. The
 * FavoriteMetaDetail whose state changes is reached via tabListener.metaDetail. The resType given
 * at construction must match the FavoriteFlag returned with the reply, so a reply for one category
 * cannot empty another. Each reply produces exactly one toast.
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

class FavoriteClearTabPullListener implements PullListener
{
	/**
	 * Holder of the metaDetail whose lists and adapters this listener clears.
	 */
	final ClearTab tabListener;
	/**
	 * Expected category code, compared against the returned flag before anything is deleted.
	 */
	private final int resType;
	
	FavoriteClearTabPullListener(ClearTab tabListener , int resType)
	{
		this.tabListener = tabListener;
		this.resType = resType;
	}
	
	@Override
	public void onError(int errorCode, int nErrorID, RequestFlag requestFlag)
	{
		// Any transport error shows the network_error toast and changes no state.
		ToastUtil.showToast(R.string.network_error);
	}

	public void onPulled(int resultCode, NdResultData resultData,
			RequestFlag requestFlag)
	{
		// Needs resultCode 3005, a non-null mMetaDetailPullover, a reply and a FavoriteFlag;
		// anything else is reported with the network_error toast.
		if (resultCode == 3005 && tabListener.metaDetail.mMetaDetailPullover != null
				&& resultData != null && requestFlag != null
				&& requestFlag instanceof FavoriteFlag)
		{
			FavoriteFlag nRequestFlag = (FavoriteFlag) requestFlag;
			// resultState must be 10000 and the flag must equal resType, else the failure toast is
			// shown.
			if (resultData.resultState == 10000 && nRequestFlag.flag == resType)
			{
				if (resultData.result)
				{
					// Category 5 uses the *_first fields, 8 uses *_second, 11 uses *_third and 6
					// uses *_forth. Each case deletes the cache file, clears the list, hides the
					// footer, refreshes the adapter and shows the empty view, in that order.
					switch (nRequestFlag.flag)
					{
					case 5:
						ContentValues contentValues = tabListener.metaDetail.getContentValues(
								1, 5);
						// The cache file path is derived from RequestType.QT, 1003, the flag and
						// the category ContentValues; directories and missing paths are skipped.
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
						// The null checks cover a list or adapter that is null for this tab.
						if (null != tabListener.metaDetail.entryList_first)
							tabListener.metaDetail.entryList_first.clear();
						tabListener.metaDetail.hideFooterView(
								tabListener.metaDetail.lv_first,
								tabListener.metaDetail.footer_first);
						if (null != tabListener.metaDetail.adapter_first)
							tabListener.metaDetail.adapter_first.notifyDataSetChanged();
						tabListener.metaDetail.showEmptyView(5);
						break;
					case 6:
						ContentValues contentValues1 = tabListener.metaDetail.getContentValues(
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
						if (null != tabListener.metaDetail.entryList_forth)
							tabListener.metaDetail.entryList_forth.clear();
						tabListener.metaDetail.hideFooterView(
								tabListener.metaDetail.lv_forth,
								tabListener.metaDetail.footer_forth);
						if (null != tabListener.metaDetail.adapter_forth)
							tabListener.metaDetail.adapter_forth.notifyDataSetChanged();
						tabListener.metaDetail.showEmptyView(6);
						break;
					case 8:
						ContentValues contentValues2 = tabListener.metaDetail.getContentValues(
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
						if (null != tabListener.metaDetail.entryList_second)
							tabListener.metaDetail.entryList_second.clear();
						tabListener.metaDetail.hideFooterView(
								tabListener.metaDetail.lv_second,
								tabListener.metaDetail.footer_second);
						if (null != tabListener.metaDetail.adapter_second)
							tabListener.metaDetail.adapter_second.notifyDataSetChanged();
						tabListener.metaDetail.showEmptyView(8);
						break;
					case 11:
						ContentValues contentValues3 = tabListener.metaDetail.getContentValues(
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
						if (null != tabListener.metaDetail.entryList_third)
							tabListener.metaDetail.entryList_third.clear();
						tabListener.metaDetail.hideFooterView(
								tabListener.metaDetail.lv_third,
								tabListener.metaDetail.footer_third);
						if (null != tabListener.metaDetail.adapter_third)
							tabListener.metaDetail.adapter_third.notifyDataSetChanged();
						tabListener.metaDetail.showEmptyView(11);
						break;
					// Unknown flags clear nothing yet still reach the success toast.
					default:
						break;
					}
					// An empty message or the literal text true is replaced in resultData by
					// usergrade_favorite_del_success before the toast.
					if (TextUtils.isEmpty(resultData.resultMessage)
							|| resultData.resultMessage.equals(java.lang.Boolean
									.toString(true)))
					{
						resultData.resultMessage = ApplicationInit.appContext
								.getString(R.string.usergrade_favorite_del_success);
					}
					ToastUtil.showToast(resultData.resultMessage);
				} else
				{
					// Shows the server message if given, otherwise usergrade_favorite_del_fail.
					ToastUtil.showToast(!TextUtils.isEmpty(resultData.resultMessage) ? resultData.resultMessage
							: ApplicationInit.appContext
									.getString(R.string.usergrade_favorite_del_fail));
				}
			} else
			{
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
		// The cast makes a non-null payload of any other type throw ClassCastException.
		onPulled(nActionId, (NdResultData) object, nRequestFlag);
	}
}
