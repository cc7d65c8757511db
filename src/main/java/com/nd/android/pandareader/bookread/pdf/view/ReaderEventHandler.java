/*
 * Clears the activity's page-navigation history on reset; nothing happens if the navigator is null
 * or already empty.
 */
package com.nd.android.pandareader.bookread.pdf.view;

final class ReaderEventHandler implements ReaderListener{
	final PdfViewActivity activity;
	ReaderEventHandler(PdfViewActivity activity)
	  {
	    this.activity = activity;
	  }
	public final void onReset()
	  {
	    if ((this.activity.pageNavigator != null) && (!this.activity.pageNavigator.isEmpty()))
	      this.activity.pageNavigator.clear();
	  }

}
