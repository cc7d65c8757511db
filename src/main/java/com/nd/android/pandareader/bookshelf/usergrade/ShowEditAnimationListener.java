/*
 * Listens to the show animation of the nickname edit panel. The edit background appears when the
 * animation starts. When it ends, the edit box and notice become visible. The field is then filled
 * with the current nickname and focused, the soft keyboard is shown, and the cursor moves to the
 * end.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.Selection;
import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * 显示修改面板动画监听
 */
final class ShowEditAnimationListener implements Animation.AnimationListener {

	final UserGradeActivity activity;

	ShowEditAnimationListener(UserGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (this.activity.editWithClean != null) {
			this.activity.editWithClean.setVisibility(View.VISIBLE);
		}
		if (this.activity.noticeView != null) {
			this.activity.noticeView.setVisibility(View.VISIBLE);
		}
		// Skipped while personalData is still null, so the field is neither filled nor focused and
		// no keyboard is shown.
		if (this.activity.editNickname != null && this.activity.personalData != null) {
			this.activity.editNickname.setText(this.activity.personalData.nickName);
			this.activity.editNickname.requestFocus(); //请求焦点
			this.activity.editNickname.requestFocusFromTouch();
			ReaderUtils.showSoftKeyboard(this.activity.editNickname); //显示软键盘
			// Setting the selection at the text length puts the cursor after the last character,
			// e.g. at 5 for a five-letter nickname.
			Selection.setSelection(this.activity.editNickname.getText(), this.activity.editNickname.getText().length());
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		if (this.activity.hintEditBg != null) {
			this.activity.hintEditBg.setVisibility(View.VISIBLE);
		}
	}

}
