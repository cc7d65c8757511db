package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader_ssj.R;

/**
 * One listener per preset reward option, holding that option's index and the shared hint texts. A
 * tap clears the coin and message inputs and moves focus to a placeholder view. It records the
 * index and redraws the selection.
 */
final class RewardOptionClickListener implements View.OnClickListener {
    final ReWardActivity activity;
    private final int index;
    private final String[] options;

    RewardOptionClickListener(ReWardActivity activity, int index, String[] options) {
        this.activity = activity;
        this.index = index;
        this.options = options;
    }

    @Override
    public final void onClick(View v) {
        EditText coinEdit = (EditText) this.activity.rootView.findViewById(R.id.editText_coin);
        // Picking a preset always empties the custom coin amount.
        coinEdit.setText("");
        coinEdit.clearFocus();
        EditText contentEdit = (EditText) this.activity.rootView.findViewById(R.id.editText_content);
        contentEdit.clearFocus();
        this.activity.rootView.findViewById(R.id.edit_clearfocus).requestFocus();
        this.activity.selectedIndex = this.index;
        ReWardActivity.refreshCoinSelection(this.activity);
        EditText editText_content = (EditText) this.activity.rootView.findViewById(R.id.editText_content);
        if (!this.activity.isReward) {
            editText_content.setText("");
            editText_content.setHint(R.string.reward_message_comment);
        } else {
            editText_content.setText("");
            // In reward mode, options must hold at least index + 1 entries or this lookup throws.
            editText_content.setHint(this.options[this.activity.selectedIndex]);
        }
    }
}
