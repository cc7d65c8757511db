/*
 * Clears the stored EditText's hint when the focused view is empty, and hides the soft keyboard
 * when focus is lost.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.util.ReaderUtils;

final class HintFocusListener implements View.OnFocusChangeListener {
   final ReWardActivity activity;
   private final EditText editText;

   HintFocusListener(ReWardActivity activity, EditText editText) {
      this.activity = activity;
      this.editText = editText;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      if(hasFocus) {
         // The focused view is cast to EditText, so this listener must only be attached to edit
         // fields; that view's text decides whether the stored field's hint is cleared.
         if(TextUtils.isEmpty(((EditText)view).getText().toString())) {
            this.editText.setHint((CharSequence)null);
         }
      } else {
         ReaderUtils.hideSoftKeyboard(view);
      }
   }
}
