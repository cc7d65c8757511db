/*
 * Collects the app's service addresses as constants, most of them built by appending a page path
 * and query to SITE_URL or baseUrl. The string and int values are compile-time constants, so the
 * compiler copies them into the classes that use them, and changing one means rebuilding those
 * classes too. Pages that share a path differ only in their query parameters, as the groups below
 * show.
 */
package com.nd.android.pandareader;

/**
 * The addresses of the services the app calls, with the ids and keys that go with them. The
 * hosts are example hosts: the channel configuration (ChannelConfig) points the app at real
 * ones.
 */
public final class AppConfig {

	/**
	 * Of these five hosts, only SITE_URL serves as a base for other constants in this class.
	 */
	public static final String SITE_URL = "http://mobile.example/";
	public static final String MIRROR_SITE_URL = "http://mirror.example/";
	public static final String SECURE_SITE_URL = "https://mobile.example/";
	public static final String STATIC_SITE_URL = "http://static.example/";
	public static final String MOBILE_SITE_URL = "http://m.mobile.example/";

	public static final String baseUrl = "http://service.example/";
	/**
	 * BASE_URL is an alias with the same value as baseUrl.
	 */
	public static final String BASE_URL = baseUrl;

	/** The book shop's page address, to which the shop's own parameters are appended. */
	public static final String H = SITE_URL + "Service/BookShop.aspx?";

	/**
	 * These five are H followed by "mt=4&type=" and a value from 0 to 4.
	 */
	public static final String shopHomeUrl = SITE_URL + "Service/BookShop.aspx?mt=4&type=0";
	public static final String shopBookUrl = SITE_URL + "Service/BookShop.aspx?mt=4&type=1";
	public static final String shopNovelUrl = SITE_URL + "Service/BookShop.aspx?mt=4&type=2";
	public static final String shopComicUrl = SITE_URL + "Service/BookShop.aspx?mt=4&type=3";
	public static final String shopMagazineUrl = SITE_URL + "Service/BookShop.aspx?mt=4&type=4";

	public static final String bookInfoUrl = baseUrl + "Service/GetBookInfo.aspx?mt=4&qt=1001";
	public static final String bookInfoApi = baseUrl + "Service/Api.ashx?act=2001";
	/**
	 * Alias of bookInfoUrl.
	 */
	public static final String URL_BOOK_INFO = bookInfoUrl;
	/**
	 * The four detail pages differ only in restype, from 1 to 4; AppConstants maps the reader's
	 * categories onto them.
	 */
	public static final String detailUrlType1 = baseUrl + "Service/Detail.aspx?mt=4&restype=1";
	public static final String detailUrlType2 = baseUrl + "Service/Detail.aspx?mt=4&restype=2";
	public static final String detailUrlType3 = baseUrl + "Service/Detail.aspx?mt=4&restype=3";
	public static final String detailUrlType4 = baseUrl + "Service/Detail.aspx?mt=4&restype=4";
	public static final String recommendUrl = baseUrl + "Service/Recommend.aspx?mt=4";
	/**
	 * The comment, appraisal, push, share, ad and purchase addresses are full literals on hosts of
	 * their own, not derived from either base.
	 */
	public static final String COMMENT_URL = "http://comment.example/Service/Comment.aspx?qt=7001";
	public static final String REWARD_URL = "http://comment.example/Service/Reward.aspx?qt=7003";
	public static final String rewardInfoUrl = "http://comment.example/Service/Reward.aspx?qt=7004";
	public static final String URL_APPRAISE_RECOMMEND = "http://appraisal.example/appraisal/service/AppraiseRecommend.aspx?mt=4";
	public static final String RECORD_COUNT_URL = baseUrl + "Service/RecordCount.aspx?mt=4";

	public static final String URL_PUSH = "http://push.example/Service/Push.aspx?mt=4";
	/**
	 * The check and items addresses add qt to the plain push address.
	 */
	public static final String URL_PUSH_CHECK = "http://push.example/Service/Push.aspx?mt=4&qt=1";
	public static final String URL_PUSH_ITEMS = "http://push.example/Service/Push.aspx?mt=4&qt=2";
	public static final String pushAppUrl = "http://push.example/Service/PushApp.aspx?mt=4";
	public static final String showInfoUrl = SITE_URL + "Service/ShowInfo.aspx?mt=4";

	/**
	 * Plugin center and typeface share one page and are told apart by qt 1 and 2; the sign pages
	 * below follow the same pattern.
	 */
	public static final String URL_PLUGIN_CENTER = baseUrl + "Service/Plugin.aspx?mt=4&qt=1";
	public static final String URL_TYPEFACE = baseUrl + "Service/Plugin.aspx?mt=4&qt=2";
	public static final String URL_SHARE = "http://share.example/Service/Share.aspx";
	public static final String URL_SIGN = baseUrl + "Service/Sign.aspx?mt=4&qt=1";
	public static final String URL_SIGN_DETAIL = baseUrl + "Service/Sign.aspx?mt=4&qt=2";
	public static final String URL_AD = "http://ad.example/Service/Ad.aspx?mt=4";
	public static final String URL_PURCHASE = "http://pay.example/Service/Purchase.aspx?mt=4";

	/** The upload's paths under the backup host, ApplicationInit.backupUrl (the channel's setting). */
	public static final String UPLOAD_URL = "Service/Upload.aspx?mt=4";
	/**
	 * The typed upload adds typed=1 to the plain upload path.
	 */
	public static final String TYPED_UPLOAD_URL = "Service/Upload.aspx?mt=4&typed=1";

	/**
	 * The three search addresses differ only in qt, from 1 to 3.
	 */
	public static final String searchSuggestUrl = SITE_URL + "Service/Search.aspx?mt=4&qt=1";
	public static final String associateWordsUrl = SITE_URL + "Service/Search.aspx?mt=4&qt=2";
	public static final String popWordsUrl = SITE_URL + "Service/Search.aspx?mt=4&qt=3";
	/**
	 * The shake list sits on the share host, beside URL_SHARE.
	 */
	public static final String shakeShareListUrl = "http://share.example/Service/Shake.aspx?mt=4&qt=1";

	/** The part of a URL that marks a page which gets no user parameters. */
	public static final String exemptUrlPart = "nouserinfo=1";

	/** The id of the app's notification. */
	public static final int notificationId = 1001;

	/** The ad unit ids whose entries AdLoadTask shows through the ad SDK. */
	public static final String[] admobPids = {};

	/** The request signing keys, picked by a random digit; the real ones come with a release. */
	public static final String[] SIGN_KEYS = { "SIGN_KEY_0", "SIGN_KEY_1", "SIGN_KEY_2", "SIGN_KEY_3",
			"SIGN_KEY_4", "SIGN_KEY_5", "SIGN_KEY_6", "SIGN_KEY_7", "SIGN_KEY_8", "SIGN_KEY_9" };
}
