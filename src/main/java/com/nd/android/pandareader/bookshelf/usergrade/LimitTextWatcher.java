/*
 * Updates the nickname length notice after each edit, red with the excess count above 10
 * characters and white with the limit text otherwise; the other two callbacks do nothing.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;

import com.nd.android.pandareader_ssj.R;

final class LimitTextWatcher implements TextWatcher {
    final UserGradeActivity activity;

    LimitTextWatcher(final UserGradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        if (this.activity.noticeView == null || this.activity.nicknameView == null) {
            return;
        }
        int count = editable.length();
        // The notice stays as it is until the edited length differs from nicknameView's length;
        // from then on editing is latched true, so every later change updates the notice even if
        // the lengths match again.
        if (this.activity.nicknameView.length() != count || this.activity.editing) {
            this.activity.editing = true;
            // E.g. 13 characters passes 3 to the over-limit text in red; 10 or fewer shows the
            // plain limit text in white.
            if (count > 10) {
                this.activity.noticeView.setTextColor(this.activity
                    .getResources().getColor(R.color.common_red));
                this.activity.noticeView.setText(this.activity.getString(
                    R.string.usergrade_over_limit, count - 10));
            } else {
                this.activity.noticeView.setTextColor(this.activity
                    .getResources().getColor(R.color.common_white));
                this.activity.noticeView
                    .setText(R.string.usergrade_edit_limit);
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start,
        final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start,
        final int before, final int count) {
    }

}
