/*
 * Dialog click handler that hides the soft keyboard for the activity's jump input field and then
 * cancels the dialog.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;

final class JumpCancelClickListener implements DialogInterface.OnClickListener
{
  final PdfViewActivity activity;

  JumpCancelClickListener(PdfViewActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    ReaderUtils.hideSoftKeyboard(this.activity.jumpInput);
    dialog.cancel();
  }
}
