/*
 * Callback that opens the user login screen for a result only when the reported value is Boolean
 * true; null or false does nothing.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.content.Intent;

import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class LoginCallback extends Callback
{
  LoginCallback(VipImage vipImage, int requestCode)
  {
    this.vipImage = vipImage;
    this.requestCode = requestCode;
  }

  @Override
  public final void onSuccess(Object param)
  {
    Boolean loginRequired = (Boolean)param;
    if ((loginRequired != null) && (loginRequired.booleanValue()))
    {
      Intent intent = new Intent(this.vipImage, UserLoginActivity.class);
      intent.putExtra("request", "ro");
      // The request code given to the constructor lets VipImage match the login result to this
      // request.
      this.vipImage.startActivityForResult(intent, this.requestCode);
    }
  }

  final VipImage vipImage;
  private final int requestCode;
}
