/*
 * Selects a preset hasten option when clicked. The text at optionIndex in the activity's
 * optionTexts goes into the edit text, focus leaves the field, and selectedIndex is updated before
 * HastenActivity.refreshHastenOptions runs. optionIndex must lie within optionTexts.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;

final class HastenOptionSelectListener
    implements android.view.View.OnClickListener
{
    final HastenActivity activity;
    private final EditText editText;
    private final int optionIndex;

    HastenOptionSelectListener(HastenActivity activity, EditText editText, int optionIndex)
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
