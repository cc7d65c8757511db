package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader_ssj.R;

/**
 * Same behaviour as RewardOptionClickListener for a second set of option views.
 */
final class RewardOptionClickListener2 implements View.OnClickListener {
    final ReWardActivity activity;
    private final int index;
    private final String[] options;

    RewardOptionClickListener2(ReWardActivity activity, int index, String[] options) {
        this.activity = activity;
        this.index = index;
        this.options = options;
    }

    @Override
    public final void onClick(View v) {
        EditText coinEdit = (EditText) this.activity.rootView.findViewById(R.id.editText_coin);
        // A preset choice empties the typed coin amount.
        coinEdit.setText("");
        coinEdit.clearFocus();
        EditText contentEdit = (EditText) this.activity.rootView.findViewById(R.id.editText_content);
        contentEdit.clearFocus();
        // Focus is parked on a holder view so no field keeps the keyboard.
        this.activity.rootView.findViewById(R.id.edit_clearfocus).requestFocus();
        this.activity.selectedIndex = this.index;
        // The index must be stored before the option views are updated.
        ReWardActivity.refreshCoinSelection(this.activity);
        EditText editText_content = (EditText) this.activity.rootView.findViewById(R.id.editText_content);
        if (!this.activity.isReward) {
            editText_content.setText("");
            editText_content.setHint(R.string.reward_message_comment);
        } else {
            editText_content.setText("");
            // options must hold an entry for every selectable index.
            editText_content.setHint(this.options[this.activity.selectedIndex]);
        }
    }
}
