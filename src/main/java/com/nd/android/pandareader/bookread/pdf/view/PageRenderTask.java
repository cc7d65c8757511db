/*
 * Renders a whole page for a PageView off the UI thread, then shows it together with the page's
 * link areas. onPreExecute clears the image and adds a hidden loading indicator, which
 * ShowProgressRunnable reveals only if rendering still runs after 200 ms. doInBackground draws
 * into the view's pageBitmap and collects links. onPostExecute removes the indicator, shows the
 * bitmap, stores the links and redraws.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.nd.android.pandareader.bookread.pdf.LinkInfo;
import com.nd.android.pandareader_ssj.R;

final class PageRenderTask extends AsyncTask{

	private final int height;
	final PageView view;
	private final int width;
	
	PageRenderTask(PageView pageView, int pageWidth, int pageHeight)
	  {
	    super();
	    this.view = pageView;
	    this.width = pageWidth;
	    this.height = pageHeight;
	  }

	protected final Object doInBackground(Object... params)
	{
	  this.view.drawPage(this.view.pageBitmap, this.width, this.height, 0, 0, this.width, this.height);
	  return view.getPageLinks();
	}

	protected final void onPostExecute(Object result)
	{
	  LinkInfo[] links = (LinkInfo[])result;
	  this.view.removeView(this.view.loadingIndicator);
	  this.view.loadingIndicator = null;
	  this.view.pageImage.setImageBitmap(this.view.pageBitmap);
	  this.view.links = links;
	  this.view.invalidate();
		
	}

	protected final void onPreExecute()
	{
	  this.view.pageImage.setImageBitmap(null);
	  // The null check keeps a second task from adding another indicator while one is still
	  // attached.
	  if (this.view.loadingIndicator == null)
	  {
	    this.view.loadingIndicator = new ProgressBar(this.view.context);
	    this.view.loadingIndicator.setIndeterminateDrawable(this.view.getResources().getDrawable(R.drawable.tag_scroll_loading));
	    this.view.loadingIndicator.setBackgroundResource(R.drawable.tag_loading_1);
	    this.view.addView(this.view.loadingIndicator);
	    this.view.loadingIndicator.setVisibility(View.INVISIBLE);
	    this.view.handler.postDelayed(new ShowProgressRunnable(this), 200L);
	  }
	}
}
