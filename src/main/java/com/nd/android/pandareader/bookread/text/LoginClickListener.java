/*
 * Opens UserLoginActivity for a result with request code 59768, which
 * RecommendSignPanel.onActivityResult checks to reload sign data after login.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

final class LoginClickListener implements View.OnClickListener {
   final RecommendSignPanel panel;

   LoginClickListener(RecommendSignPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void onClick(View view) {
      // The click is ignored while the panel has no host activity.
      if(this.panel.activity != null) {
         Intent intent = new Intent(this.panel.activity, UserLoginActivity.class);
         this.panel.activity.startActivityForResult(intent, 59768);
      }

   }
}
