/*
 * Shows the sign-in toast text that SignRunnable got from the server; it is posted through
 * RecommendSignPanel.runOnUiThread.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.ToastUtil;

final class ToastRunnable implements Runnable {

    ToastRunnable(SignRunnable parent, String toastText) {
        this.parent = parent;
        this.toastText = toastText;
    }

    final SignRunnable parent;
    private final String toastText;

    @Override
    public final void run() {
        // 显示Toast
        ToastUtil.show(toastText);
    }

}
