/*
 * Posted by SignRunnable on failure to set the sign button's text back to R.string.comment_sign;
 * nothing happens when the panel has no button.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader_ssj.R;

final class SignButtonResetRunnable implements Runnable {

    SignButtonResetRunnable(SignRunnable parent) {
        this.parent = parent;
    }

    final SignRunnable parent;

    @Override
    public final void run() {
        if (parent.owerHolder.signButton != null) {
            parent.owerHolder.signButton.setText(R.string.comment_sign);
        }
    }

}
