/*
 * Receives a command-result bundle and checks it against one comment. The bundle must carry a
 * command id equal to the form's comment id, and the form must have no child entries. When both
 * hold, the bundle's up count and reward coin go to StyleCommentFormView.updateCounts for the
 * stored comment view. A count missing from the bundle arrives as -1.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.CallbackBundleReceiver;
import com.nd.netprotocol.FormEntity;

final class CommentResultListener implements CallbackBundleReceiver {
	CommentResultListener(StyleCommentFollowClickListener owner,
			FormEntity.StyleForm9 styleForm, View commentView) {
		this.owner = owner;
		this.styleForm = styleForm;
		this.commentView = commentView;
	}

	private final View commentView;
	private final FormEntity.StyleForm9 styleForm;

	@Override
	public Object onCommandResult(Bundle data) {
		if (null != data) {
			String cid = data.getString("command_id");
			if (!TextUtils.isEmpty(cid) && cid.equals(styleForm.commentId)) {
				int upCount = data.getInt("up_count", -1);
				int rewardCoin = data.getInt("reward_coin", -1);
				if (null == styleForm.childList
						|| styleForm.childList.isEmpty()) {
					StyleCommentFormView
							.updateCounts(styleForm, commentView,
									upCount, rewardCoin);
				}
			}
		}
		// Returns true whether or not the bundle matched or was null.
		return true;
	}

	final StyleCommentFollowClickListener owner;

}
