/*
 * Keeps the feedback send button enabled only while the WinEditFormView's edit box holds non-empty
 * text, checking again on every text change.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.text.Editable;
import android.text.TextWatcher;

import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareader_ssj.R;

final class EditFormTextWatcher implements TextWatcher
{
	EditFormTextWatcher(WinEditFormView view) {
		editFormView = view;
	}
	
	final WinEditFormView editFormView;

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

		String editText = editFormView.editText.getText().toString();
		boolean bEmpty = StringUtils.isEmpty(editText);
		
		// The button is looked up through the root view, so it may sit outside this form's own
		// layout.
		editFormView.getRootView().findViewById(R.id.feedback_send).setEnabled(!bEmpty);
	}

	@Override
	public final void afterTextChanged(Editable s) {
		 
	}
}
