/*
 * Names each guide screen. The constants are the keys of GuideManager's shown guides and choose
 * which bitmaps are recycled on dismissal.
 */
package com.nd.android.pandareader.common.guide;

public enum GuideStep {
	/**
	 * 书架界面提示
	 */
	shelf,
	/**
	 * 菜单提示
	 */
	menu,
	/**
	 * 阅读界面提示
	 */
	text_viewer,
	/**
	 * 滑屏模式提示
	 */
	sliding,
	
	l2r,
	
	chapter_download,
	
	last,
	
	edit_nickname,
	
	my_comment,
	
	reward_comment,
	
	/**
	 * 书架文件提示
	 */
	book_shelf_file,
	/**
	 * 书架文件夹提示
	 */
	book_shelf_foder,
	/**
	 * 起始无边页提示
	 */
	zero_screen;
}
