/*
 * Applies one preset hasten option. It copies optionTexts[optionIndex] into the edit text, clears
 * the field's focus, records the index in selectedIndex and calls refreshHastenOptions to redraw
 * the choices. optionIndex must be a valid index into optionTexts.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;

final class HastenOptionClickListener
    implements android.view.View.OnClickListener
{
    final HastenActivity activity;
    private final EditText editText;
    private final int optionIndex;

    HastenOptionClickListener(HastenActivity activity, EditText editText, int optionIndex)
    {
        this.activity = activity;
        this.editText = editText;
        this.optionIndex = optionIndex;
    }

    public final void onClick(View view) {
        editText.setText(activity.optionTexts[optionIndex]);
        editText.clearFocus();
        activity.selectedIndex = optionIndex;
        HastenActivity.refreshHastenOptions(activity);
    }
}
