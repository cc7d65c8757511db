/*
 * On click, shows a short toast when SessionManager has no user id; otherwise asks the activity's
 * actionHelper to go to recharge.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

final class LoginCheckClickListener implements View.OnClickListener {
   final ReWardActivity activity;

   LoginCheckClickListener(ReWardActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      if(TextUtils.isEmpty(SessionManager.getUserId())) {
         Toast.makeText(this.activity, "", Toast.LENGTH_SHORT).show();
      } else if(this.activity.actionHelper != null) {
         this.activity.actionHelper.goToRecharge();
      }

   }
}
