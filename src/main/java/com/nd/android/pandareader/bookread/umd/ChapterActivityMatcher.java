/*
 * Accepts an activity only when its activity type is text_view, so the contents screen can find an
 * open text reader and close it.
 */
package com.nd.android.pandareader.bookread.umd;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * 匹配文本阅读界面
 */
final class ChapterActivityMatcher 
	implements	ActivityFilter {
	
	final UMDContents contents;

	ChapterActivityMatcher( UMDContents contents ) {
		this.contents = contents;
	}
	
	@Override
	public final boolean accept( BaseActivity activity ) {
		return ActivityType.text_view.equals( activity.getActivityType() );
	}
}
