/*
 * Turns any message into a background shelf load without reading the message, sizing the page by
 * the longer screen side: 1280 px or more loads 12 books, so a 720×1280 screen gets 12 and a
 * 480×800 screen gets 9.
 */
package com.nd.android.pandareader.home;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
	
	final Pandareader activity;
	
	RefreshHandler(Pandareader activity) {
	      this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
	      super.handleMessage(msg);
	      
	      // 每次加载图书的数量
	      int loadSize = 0;
	      
	      // 按不同分辨率调整加载图书的数量
	      int maxWithHeight = Math.max(activity.getResources().getDisplayMetrics().heightPixels, activity.getResources().getDisplayMetrics().widthPixels);
	      
	      // 高清版本
	      if (maxWithHeight >= 1280) {
	    	  loadSize = 12;
	    	  
	      // 普通版本
	      } else {
	    	  loadSize = 9;
	      }
	      
	      // 异步加载指定数量的图书
	      new PageLoadTask(this, loadSize).execute();
	}
}
