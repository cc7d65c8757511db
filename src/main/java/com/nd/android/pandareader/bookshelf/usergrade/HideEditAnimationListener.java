/*
 * Listens to the hide animation of the nickname edit panel. At the start it clears focus from the
 * nickname field. At the end it hides the edit background and edit box, and resets the notice to
 * its default colour and text. If refreshOnEnd is set it then submits the nickname, and it finally
 * leaves edit mode.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader_ssj.R;

/**
 * 隐藏编辑动画监听
 */
final class HideEditAnimationListener implements Animation.AnimationListener {

	final UserGradeActivity activity;
	private final boolean refreshOnEnd;

	HideEditAnimationListener(UserGradeActivity activity, boolean refreshOnEnd) {
		this.activity = activity;
		this.refreshOnEnd = refreshOnEnd;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (this.activity.hintEditBg != null) {
			this.activity.hintEditBg.setVisibility(View.INVISIBLE);
		}
		//重置颜色
		if (this.activity.noticeView != null) {
			// The notice gets back the white colour and the limit text before it is hidden. This
			// way the next show starts from the default look, whatever the edit left behind.
			this.activity.noticeView.setTextColor(this.activity.getResources().getColor(R.color.common_white));
			this.activity.noticeView.setText(R.string.usergrade_edit_limit);
			this.activity.noticeView.setVisibility(View.GONE);
		}
		//隐藏编辑框
		if (this.activity.editWithClean != null) {
			this.activity.editWithClean.setVisibility(View.INVISIBLE);
		}
		// submitNickname runs before editing is cleared, so for that call editing is still true.
		if (this.refreshOnEnd) {
			UserGradeActivity.submitNickname(this.activity);
		}
		//设置编辑状态
		this.activity.editing = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		//清除焦点
		if (this.activity.editNickname != null) {
			this.activity.editNickname.clearFocus();
		}
	}

}
