/*
 * Builds and shows the jump-to-percent dialog on click. It inflates the percent layout and stores
 * the input field on the activity, where the dialog's other listeners read it. It then prefills
 * the field from the hint text and wires the confirm, cancel and editor-action handlers before
 * opening the soft keyboard.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

final class JumpDialogClickListener implements android.view.View.OnClickListener {
    final TextViewerActivity activity;

    JumpDialogClickListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onClick(View view) {
        DialogBuilder dialogbuilder = new DialogBuilder(activity);
        dialogbuilder.setTitle(R.string.jump);
        // The clicked view is not needed, so the parameter is reused for the inflated dialog
        // content.
        view = LayoutInflater.from(activity).inflate(R.layout.jump_percent, null);
        activity.editText = (EditText)view.findViewById(R.id.input_percent);
        SkinManager.getInstance().applySkin(view.findViewById(R.id.txt_percent), false);
        // the hint text ends with a percent sign, which is cut off
        String s = activity.hintText.getText().toString();
        // The hint must hold at least one character for this cut. A hint of 37.5% leaves 37.5 in
        // the field.
        activity.editText.setText(s.substring(0, s.length() - 1));
        // Places the cursor after the prefilled text.
        if (activity.editText.getText() instanceof Spannable)
            Selection.setSelection(activity.editText.getText(), activity.editText.getText().toString().length());
        activity.editText.addTextChangedListener(activity.jumpTextWatcher);
        activity.editText.setOnEditorActionListener(new JumpEditorActionListener(this));
        // Confirm goes to the activity's own listener, while cancel and the keyboard action use
        // listeners that reach the activity through this object.
        dialogbuilder.setPositiveButton(R.string.common_button_confirm, activity.dialogClickListener);
        dialogbuilder.setNegativeButton(R.string.common_button_cancel, new JumpDialogCancelListener(this));
        dialogbuilder.setView(view);
        activity.jumpDialog = dialogbuilder.create();
        activity.jumpDialog.show();
        // The keyboard is requested 300 ms later, after show has been called.
        ReaderUtils.showKeyboard(activity.editText, 300L);
    }
}
