/*
 * On click, finds the view with id edit_view in the clicked view's parent and clears its text. A
 * parent that is not a ViewGroup, a missing view or any other exception is silently ignored.
 */
package com.nd.android.pandareader.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nd.android.pandareader_ssj.R;

final class ClearTextListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        try {
            ViewGroup parent = (ViewGroup)v.getParent();
            View editView = parent.findViewById(R.id.edit_view);
            ((EditText)editView).setText("");
        } catch (Exception e) {
            // ignore
        }
    }

}
