/*
 * Turns the server reply to a UserGradeActivity edit request into a toast. On success it also
 * refreshes the activity.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdResultData;

/**
 * 修改结果回调
 */
final class EditLowResultListener implements PullListener {

	final UserGradeActivity activity;

	EditLowResultListener(UserGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onError(int ruleId, int errorType, RequestFlag requestFlag) {
		this.activity.hideWaiting();
		//显示错误提示
		ToastUtil.showTip(R.string.network_error);
	}

	@Override
	public final void onPulled(int ruleId, Object host, RequestFlag requestFlag) {
		NdResultData result = (NdResultData)host;
		// The waiting dialog is hidden before the reply is checked, so it closes on every outcome.
		this.activity.hideWaiting();
		// Only rule 2002 with a non-null reply is handled here. Any other rule, or a null reply,
		// falls through to the generic network error tip.
		if (ruleId == 2002 && result != null) {
			if (result.resultState == 10000) {
				// State 10000 with result true is success. State 10000 with result false, or any
				// other state, is shown as a failure: the server message is used, or
				// usergrade_edit_low_fail when that message is empty.
				if (result.result) {
					//处理返回的空值
					if (TextUtils.isEmpty(result.resultMessage) || result.resultMessage.equals(Boolean.toString(true))) {
						result.resultMessage = ApplicationInit.appContext.getString(R.string.usergrade_edit_low_success);
					}
					ToastUtil.showToast(result.resultMessage);
					// The page is refreshed only on success, after the toast.
					this.activity.refresh(true);
					return;
				}else {
					ToastUtil.showToast(TextUtils.isEmpty(result.resultMessage) ? ApplicationInit.appContext.getString(R.string.usergrade_edit_low_fail) : result.resultMessage);
					return;
				}
			}else {
				result.resultMessage = TextUtils.isEmpty(result.resultMessage) ? ApplicationInit.appContext.getString(R.string.usergrade_edit_low_fail) : result.resultMessage;
				ToastUtil.showToast(result.resultMessage);
				return;
			}
		}
		//显示错误方式统一
		ToastUtil.showTip(R.string.network_error);
	}

}
