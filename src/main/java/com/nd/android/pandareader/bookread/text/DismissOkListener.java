/*
 * Confirm-button handler of the reply dialog: it dismisses the dialog, hides the keyboard of the
 * main view, and asks checkHandler for message 2 after 200 ms.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;

final class DismissOkListener implements DialogInterface.OnClickListener {

    DismissOkListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    final ReplyCommentActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 隐藏软键盘.
        ReaderUtils.hideSoftKeyboard(activity.mainView);
        // 软键盘隐藏后关闭页面.
        activity.checkHandler.sendEmptyMessageDelayed(2, 200);
    }
    
}
