/*
 * Reacts to the two share check boxes on the note share screen. It stores each choice on
 * NoteShareActivity, shows or hides the matching target button and posts message 1000 to re-place
 * the chooser and refresh the counter. Checking bookshop while logged out opens login instead.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_ssj.R;

final class ShareOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final NoteShareActivity activity;

    ShareOptionCheckListener(NoteShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean newstate) {
        // 0 is View.VISIBLE, the default unless the target turns out inactive.
        int visibility = 0;
        switch (buttonView.getId()) {
            case R.id.sina_chx : {
                this.activity.setSinaShared(newstate);
                this.activity.sinaCheck.setChecked(newstate);
                View sinaButton = this.activity.findViewById(R.id.btn_share_sina);
                boolean shareToSina = false;
                // The sina button shows only when the flag is on and sinaInstalled is true, so
                // checking the box without the install still hides it.
                if (this.activity.isSinaShared() && this.activity.sinaInstalled) {
                    shareToSina = true;
                }
                if (!shareToSina) {
                    visibility = View.GONE;
                }
                sinaButton.setVisibility(visibility);
                this.activity.handler.sendEmptyMessage(1000);
                break;
            }
            case R.id.bookshop_chx : {
                // Checking bookshop while logged out reverts the flag and the box, hides the
                // keyboard and starts UserLoginActivity with request code 9000.
                if (newstate && !SessionManager.isLoggedIn()) {
                    ReaderUtils.hideSoftKeyboard(this.activity.noteEditText);
                    this.activity.setBookshopShared(false);
                    this.activity.bookshopCheck.setChecked(false);
                    Intent intent = new Intent(this.activity, UserLoginActivity.class);
                    this.activity.startActivityForResult(intent, 9000);
                    break;
                }
                this.activity.setBookshopShared(newstate);
                this.activity.bookshopCheck.setChecked(newstate);
                View bookshopButton = this.activity.findViewById(R.id.btn_share_bookshop);
                boolean shareToBookshop = false;
                // The button needs the flag and a logged-in session; unchecking hides it and still
                // posts 1000.
                if (this.activity.isBookshopShared() && SessionManager.isLoggedIn()) {
                    shareToBookshop = true;
                }
                if (!shareToBookshop) {
                    visibility = View.GONE;
                }
                bookshopButton.setVisibility(visibility);
                this.activity.handler.sendEmptyMessage(1000);
            }
        }
    }
}
