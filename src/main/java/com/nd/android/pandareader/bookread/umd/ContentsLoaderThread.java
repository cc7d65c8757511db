/*
 * Thread whose only work is to post an empty message, with what 0, to the contents screen's
 * handler.
 */
package com.nd.android.pandareader.bookread.umd;

final class ContentsLoaderThread 
	extends	Thread {
	
	final UMDContents	contents;
	
	ContentsLoaderThread( UMDContents contents ) {
		this.contents = contents;
	}
	
	@Override
	public final void run() {
		contents.handler.sendEmptyMessage( 0 );
	}
}
