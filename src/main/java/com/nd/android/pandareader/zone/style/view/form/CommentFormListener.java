/*
 * Keeps the comment form view it is built with, for use as a touch-intercept listener.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.android.pandareader.common.view.TouchInterceptListener;

final class CommentFormListener implements TouchInterceptListener {
	CommentFormListener(StyleCommentFormView formView) {
		this.formView = formView;
	}

	final StyleCommentFormView formView;

}
