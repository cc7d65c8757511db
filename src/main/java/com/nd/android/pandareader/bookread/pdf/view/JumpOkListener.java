/*
 * Dialog click handler that reads a typed page number, clamps it to the document's page count and
 * moves the activity there. It records history in the activity's page navigator, then updates the
 * progress bar, the reader view and the page refresh with the new index.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;

final class JumpOkListener implements DialogInterface.OnClickListener{
	final PdfViewActivity activity;
	  
	JumpOkListener(PdfViewActivity activity)
	  {
	    this.activity = activity;
	  }

	public final void onClick(DialogInterface dialog, int which)
	  {
	    ReaderUtils.hideSoftKeyboard(this.activity.jumpInput);
	    dialog.dismiss();
	    if (this.activity.jumpInput != null)
	    {
	      // The current progress-bar position is saved as a history entry first, but only when
	      // history is empty or forward entries exist, so the jump can later be reached back from.
	      if ((this.activity.pageNavigator.isEmpty()) || (this.activity.pageNavigator.canGoForward()))
	      {
	        this.activity.pageNavigator.pushTruncatingForward(Integer.valueOf(this.activity.progressBar.getProgress()));
	        this.activity.updateNavButtons();
	      }
	      int pageNumber = NumberUtils.parseInt(this.activity.jumpInput.getEditableText().toString());
	      int lastPage = this.activity.pageCount;
	      int index;
	      // Turns the 1-based input into a 0-based index clamped to the document: with pageCount
	      // 10, input 25 gives 9, input 4 gives 3, and 0 or a negative gives 0.
	      if (pageNumber <= 0){
	    	  index = 0;
	      }else{
	    	  if (pageNumber< lastPage)
	    		  lastPage = pageNumber;
	    	  index = lastPage - 1;
	      }
	      this.activity.sectionIndex = index;

	      if (this.activity.progressBar != null)
	      {
	        this.activity.progressBar.setProgress(this.activity.sectionIndex);
	      }
	      if (this.activity.readerView!= null)
	      {
	        this.activity.readerView.setDisplayedViewIndex(this.activity.sectionIndex);
	      }
	      this.activity.pageNavigator.push(Integer.valueOf(this.activity.sectionIndex));
	      this.activity.refreshPage(this.activity.sectionIndex);
	    }
	  }
}
