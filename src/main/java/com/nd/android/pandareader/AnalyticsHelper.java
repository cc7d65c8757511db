/*
 * Wraps the NdAnalytics SDK. initAnalytics configures it with the app id and key, Wi-Fi-only
 * upload and a session interval; logEvent sends an event id with a description; startSession and
 * stopSession bracket usage. The static initialized flag is the state they share: logEvent sets up
 * lazily and then starts a session, and both session calls do nothing until the flag is set.
 * resetInitFlag clears the flag to force setup to run again. Every SDK call sits in a try block,
 * so any Exception from the SDK is logged at debug level rather than passed to the caller.
 */
package com.nd.android.pandareader;

import android.content.Context;

import com.nd.analytics.NdAnalytics;
import com.nd.analytics.NdAnalyticsSettings;
import com.nd.android.pandareaderlib.util.LogUtils;

public final class AnalyticsHelper {
	/**
	 * Both values are passed into the settings on each setup run; as non-final statics they can be
	 * reassigned before initAnalytics runs.
	 */
	private static int appId = 100112;
	private static String appKey = "YOUR_APP_KEY";
	
    /**
     * Shared by every method here; false means setup has not completed in this process or was
     * cleared by resetInitFlag.
     */
    private static boolean initialized = false;
    /**
     * Clearing only the local flag is enough to rerun setup, because the check in initAnalytics
     * fires when either flag is false; the next logEvent will then also start a new session.
     */
    public static void resetInitFlag()
    {    	
    	initialized = false;
    }
	public static void initAnalytics(Context context) 
	{
		try
        {
	    	// Setup runs when either the SDK or this class reports it is not initialized. For
	    	// example, after resetInitFlag the SDK may still report true, but initialized is
	    	// false, so the settings are rebuilt and initialize is called again.
	    	if(!NdAnalytics.isInitialized() || !initialized )
	    	{
				NdAnalyticsSettings setting = new NdAnalyticsSettings();
				// 设置 App Id
				setting.setAppId(appId);
				// 设置 App Key
				setting.setAppKey(appKey);
				// 仅在Wi-Fi下上传
				setting.setReportOnlyWifi(true);
				NdAnalytics.initialize(context, setting);
				   // 设置 session间隔（ms）
            	NdAnalytics.setContinuousSessionMillis(10*1000L);
            	// Set only after both SDK calls return, so a throw from either skips it and the
            	// next logEvent retries the whole setup.
            	initialized = true;
	    	}    	
        }
        catch(Exception  e)
        {
        	// Failures are only logged, so a caller can tell that setup failed only because the
        	// session calls keep being skipped.
        	LogUtils.debug(e);
        }	
	}
	
	/**
	 * Numeric event codes in five blocks: 10001 to 10027, 20001 to 20025, 30001 to 30006, 40001 to
	 * 40008 and 50001 to 50003. Each block is followed by a block of Chinese descriptions of the
	 * same size, for example 27 codes and 27 shelf descriptions. None is final, so any code can
	 * reassign them.
	 */
	public static String eventCode10001 = "10001";
	public static String eventCode10002 = "10002";
	public static String eventCode10003 = "10003";
	public static String eventCode10004 = "10004";
	public static String eventCode10005 = "10005";
	public static String eventCode10006 = "10006";
	public static String eventCode10007 = "10007";
	public static String eventCode10008 = "10008";
	public static String eventCode10009 = "10009";
	public static String eventCode10010 = "10010";
	public static String eventCode10011 = "10011";
	public static String eventCode10012 = "10012";
	public static String eventCode10013 = "10013";
	public static String eventCode10014 = "10014";
	public static String eventCode10015 = "10015";
	public static String eventCode10016 = "10016";
	public static String eventCode10017 = "10017";
	public static String eventCode10018 = "10018";
	public static String eventCode10019 = "10019";
	public static String eventCode10020 = "10020";
	public static String eventCode10021 = "10021";
	public static String eventCode10022 = "10022";
	public static String eventCode10023 = "10023";
	public static String eventCode10024 = "10024";
	public static String eventCode10025 = "10025";
	public static String eventCode10026 = "10026";
	public static String eventCode10027 = "10027";
	
	
	/**
	 * Underscores split each description into levels, e.g. 书架_菜单_设置 has three parts sharing the 书架
	 * prefix.
	 */
	public static String shelfMenuRecent = "书架_菜单_最近阅读";
	public static String shelfMenuLocal = "书架_菜单_本地文件";
	public static String shelfMenuShare = "书架_菜单_摇摇分享";
	public static String shelfMenuWifi = "书架_菜单_wifi传输";
	public static String shelfMenuBookmark = "书架_菜单_书签";
	public static String shelfMenuFavorite = "书架_菜单_收藏";
	public static String shelfMenuRecommend = "书架_菜单_应用推荐";
	public static String shelfMenuSettings = "书架_菜单_设置";
	public static String shelfMenuAbout = "书架_菜单_关于";
	public static String shelfButtonLogin = "书架_按钮_登录";
	public static String shelfButtonStore = "书架_按钮_书城";
	public static String shelfButtonMenu = "书架_按钮_菜单";
	public static String shelfButtonLast = "书架_按钮_上次";
	public static String shelfButtonSearch = "书架_按钮_搜索";
	public static String shelfButtonListMode = "书架_按钮_列表模式";
	public static String shelfButtonListSearch = "书架_按钮_列表搜索";
	public static String shelfButtonShelfMode = "书架_按钮_书架模式";
	public static String shelfSortFolderFirst = "书架_排序_文件夹在前";
	public static String shelfSortFolderLast = "书架_排序_文件夹在后";
	public static String shelfSortByName = "书架_排序_按书籍名称（A-Z）";
	public static String shelfSortByAddTime = "书架_排序_按入架时间（新-旧）";
	public static String shelfSortByReadTime = "书架_排序_按阅读时间（新-旧）";
	public static String shelfCloudEntry = "书架_【91熊猫看书】（云书架入口）";
	public static String shelfSyncNow = "书架_立即同步";
	public static String shelfAutoSyncSettings = "书架_自动同步设置";
	public static String shelfSyncLocalOptions = "书架_同步本地书籍选项";
	public static String shelfNoticeEntry = "书架_公告入口";
	
	
	public static String eventCode20001 = "20001";
	public static String eventCode20002 = "20002";
	public static String eventCode20003 = "20003";
	public static String eventCode20004 = "20004";
	public static String eventCode20005 = "20005";
	public static String eventCode20006 = "20006";
	public static String eventCode20007 = "20007";
	public static String eventCode20008 = "20008";
	public static String eventCode20009 = "20009";
	public static String eventCode20010 = "20010";
	public static String eventCode20011 = "20011";
	public static String eventCode20012 = "20012";
	public static String eventCode20013 = "20013";
	public static String eventCode20014 = "20014";
	public static String eventCode20015 = "20015";
	public static String eventCode20016 = "20016";
	public static String eventCode20017 = "20017";
	public static String eventCode20018 = "20018";
	public static String eventCode20019 = "20019";
	public static String eventCode20020 = "20020";
	public static String eventCode20021 = "20021";
	public static String eventCode20022 = "20022";
	public static String eventCode20023 = "20023";
	public static String eventCode20024 = "20024";
	public static String eventCode20025 = "20025";
	
	
	public static String textReadBookmark = "文本阅读_书签";
	public static String textReadCatalog = "文本阅读_目录";
	public static String textReadBrightness = "文本阅读_亮度";
	public static String textReadScroll = "文本阅读_滚屏";
	public static String textReadJump = "文本阅读_跳转";
	public static String textReadDayNight = "文本阅读_白天夜间模式";
	public static String textReadPageTurnMode = "文本阅读_翻页模式";
	public static String textReadPrev = "文本阅读_上一篇";
	public static String textReadNext = "文本阅读_下一篇";
	public static String textReadSearch = "文本阅读_搜索";
	public static String textReadTts = "文本阅读_朗读";
	public static String textReadSettings = "文本阅读_设置";
	public static String textReadCommentEntry = "文本阅读_评论入口";
	public static String textReadCommentDone = "文本阅读_评论入口_评论功能(评论完成按钮)";
	public static String textReadRewardDone = "文本阅读_评论入口_打赏功能(打赏完成按钮)";
	public static String textReadNoteShareDone = "文本阅读_笔记分享书城（笔记完成按钮）";
	public static String textReadLocal = "文本阅读_本地朗读";
	public static String textReadOnline = "文本阅读_在线朗读";
	public static String textReadShare = "文本阅读_分享";
	public static String textMenuFlipVertical = "文本阅读_菜单_翻页_上下翻页";
	public static String textMenuFlipHorizontal = "文本阅读_菜单_翻页_左右翻页";
	public static String textMenuRecommend = "文本阅读_菜单_推荐（仅入口）";
	public static String textMenuTailGuess = "文本阅读_菜单_尾页推荐1（猜你喜欢）";
	public static String textMenuTailUnread = "文本阅读_菜单_尾页推荐2（您的未读）";
	public static String textMenuRecommendFailCount = "文本阅读_菜单_鉴定失败推荐总量（书籍点击）";
	
	
	public static String eventCode30001 = "30001";
	public static String eventCode30002 = "30002";
	public static String eventCode30003 = "30003";
	public static String eventCode30004 = "30004";
	public static String eventCode30005 = "30005";
	public static String eventCode30006 = "30006";
	
	
	public static String storeHome = "书城_首页";
	public static String storeNovel = "书城_小说";
	public static String storeBooks = "书城_图书";
	public static String storeComics = "书城_漫画";
	public static String storeMagazine = "书城_杂志";
	public static String storeSearch = "书城_搜索";
	
	
	public static String eventCode40001 = "40001";
	public static String eventCode40002 = "40002";
	public static String eventCode40003 = "40003";
	public static String eventCode40004 = "40004";
	public static String eventCode40005 = "40005";
	public static String eventCode40006 = "40006";
	public static String eventCode40007 = "40007";
	public static String eventCode40008 = "40008";
	
	
	public static String catalogJump = "目录_跳转";
	public static String catalogHome = "目录_首页";
	public static String catalogTail = "目录_尾页";
	public static String catalogRefresh = "目录_刷新";
	public static String catalogMenu = "目录_菜单";
	public static String catalogMenuDownloadFree = "目录_菜单_下载所有免费章节";
	public static String catalogMenuDownload20 = "目录_菜单_下载20章";
	public static String catalogMenuDownloadAll = "目录_菜单_下载剩余全部";
	
	
	public static String eventCode50001 = "50001";
	public static String eventCode50002 = "50002";
	public static String eventCode50003 = "50003";
	
	
	public static String localSignIn1 = "本地签到1（个人中心）";
	public static String localSignIn2 = "本地签到2（阅读_评论）";
	public static String localSignIn3 = "本地签到3（退出）";
	
	/**
	 * 打日志
	 * 
	 * @param context
	 * @param eventId
	 *            日志事件id
	 * @param eventDesc
	 *            日志事件描述
	 */
	public static void logEvent(Context context, String eventId,
			String eventDesc) 
	{
		// Lazy setup: an event logged before initAnalytics triggers setup and a session start
		// first. The event is still sent even if setup failed, since onEvent runs regardless of
		// the flag; a throw from it is logged and dropped.
		if(!initialized )
		{
			initAnalytics(context);
			// Must follow initAnalytics: startSession checks the flag that initAnalytics sets, so
			// a failed setup also skips the session start.
			startSession(context);
		}
		try
		{
			NdAnalytics.onEvent(context, eventId, eventDesc);
		}
		catch(Exception  e)
		{
			LogUtils.debug(e);
		}
	}
	
	public static void startSession(Context context)
	{
		// No-op until setup has succeeded, so calling this before initAnalytics or after
		// resetInitFlag does nothing.
		if(initialized )
		{
			try
			{
				NdAnalytics.onStartSession(context);
			}
			catch(Exception  e)
			{
				LogUtils.debug(e);
			}
		}
	}
	public static void stopSession(Context context)
	{
		// Same guard as startSession: after resetInitFlag this stop is skipped until logEvent or
		// initAnalytics sets the flag again.
		if(initialized )
		{
			try
			{
				NdAnalytics.onStopSession(context);
			}
			catch(Exception  e)
			{
				LogUtils.debug(e);
			}
		}
	}
}
