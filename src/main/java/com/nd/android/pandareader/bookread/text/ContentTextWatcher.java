/*
 * Keeps the send button enabled only while the reply box holds text, checking again on every
 * change.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.StringUtils;

final class ContentTextWatcher implements TextWatcher {

    ContentTextWatcher(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    final ReplyCommentActivity activity;

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // 没有输入内容就不能回复
        String reply = ((EditText) activity.findViewById(R.id.editText_content)).getText()
                .toString();
        // Reads the EditText by id instead of using s; once the user deletes everything,
        // StringUtils.isEmpty sees an empty box and tv_send is disabled again.
        boolean isNull = StringUtils.isEmpty(reply);
        activity.findViewById(R.id.tv_send).setEnabled(!isNull);
    }

}
