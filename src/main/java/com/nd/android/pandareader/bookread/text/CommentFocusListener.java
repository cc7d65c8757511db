/*
 * Reacts to focus changes on the reward screen. On gaining focus it clears the activity's coin
 * selection and redraws it. If the content field is empty, it then sets the field's hint: a string
 * resource when isReward is false, otherwise the first entry of the given hints. On losing focus
 * it hides the soft keyboard.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class CommentFocusListener implements View.OnFocusChangeListener {
   final ReWardActivity activity;
   private final String[] hints;

   CommentFocusListener(ReWardActivity activity, String[] hints) {
      this.activity = activity;
      this.hints = hints;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      if(hasFocus) {
         this.activity.selectedIndex = -1;
         ReWardActivity.refreshCoinSelection(this.activity);
         EditText editText = (EditText)this.activity.rootView.findViewById(R.id.editText_content);
         if(TextUtils.isEmpty(editText.getText().toString())) {
            editText.setText("");
            if(!this.activity.isReward) {
               editText.setHint(R.string.reward_message_comment);
            } else {
               // hints must hold at least one entry when isReward is true, or this index throws.
               editText.setHint(this.hints[0]);
            }
         }
      } else {
         ReaderUtils.hideSoftKeyboard(view);
      }
   }
}
