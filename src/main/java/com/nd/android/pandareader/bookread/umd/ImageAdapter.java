/*
 * Feeds the browser's gallery with one item per entry in filePaths, using the position itself as
 * both item and id.
 */
package com.nd.android.pandareader.bookread.umd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class ImageAdapter extends BaseAdapter {
	
	final ImageBrowser browser;
	private Context context;
	
	public ImageAdapter( ImageBrowser browser, Context context ) {
		super();
		this.browser = browser;
		this.context = context;
	}
	
	@Override
	public final int getCount() {
		return browser.filePaths.length;
	}
	
	@Override
	public final Object getItem( int position ) {
		return position;
	}
	
	@Override
	public final long getItemId( int position ) {
		return position;
	}
	
	@Override
	public final View getView( int position, View view, ViewGroup viewGroup ) {
		// No view is recycled. Each call decodes the file at dirPath plus the sorted name at this
		// position, so fileNames and filePaths must keep the same length and order.
		ImageView imageView = new ImageView( context );
		imageView.setImageDrawable( android.graphics.drawable.Drawable.createFromPath( browser.dirPath + (String)browser.fileNames.get( position ) ) );
		imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new Gallery.LayoutParams(
                Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		
		return imageView;
	}
}
