/*
 * On click, hides the soft keyboard for the clicked view, then sends message 2 to the activity's
 * resultHandler 200 ms later.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class HideKeyboardClickListener implements View.OnClickListener {
   final ReWardActivity activity;

   HideKeyboardClickListener(ReWardActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      ReaderUtils.hideSoftKeyboard(view);
      this.activity.resultHandler.sendEmptyMessageDelayed(2, 200L);
   }
}
