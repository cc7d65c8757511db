package com.nd.android.pandareader.bookread.pdf.view;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Closes the jump dialog without moving.
 */
final class JumpCancelClickListener implements DialogInterface.OnClickListener
{
  final PdfViewActivity activity;

  JumpCancelClickListener(PdfViewActivity paramPdfViewActivity)
  {
    this.activity = paramPdfViewActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The keyboard is hidden before the dialog goes away, so it does not stay on screen.
    ReaderUtils.hideSoftKeyboard(this.activity.jumpInput);
    paramDialogInterface.cancel();
  }
}
