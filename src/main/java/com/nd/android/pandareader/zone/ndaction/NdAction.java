/*
 * Maps lowercase action names to action classes in one static table and builds a fresh instance
 * for each request by reflection. A caller gets an action from setting or create, then runs it
 * with setting or one of its aliases. That run stores the WebView and handler in the instance and
 * walks down a fixed chain of overridable protected steps, whose defaults return 0. The activity,
 * WebView and handler fields are the state that subclasses read through the getters.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdDataConst.FrameUserDoType;

import java.util.HashMap;

/**
 * Base of the actions that an action link ("ndaction:name(...)") starts. An action runs either
 * from a page (with its WebView) or without one.
 *
 * The actions name their two steps differently: the page step is execute or handleAction, the
 * step without a page is executeAction, handleAction, startDownload or handleActionNoView. Each
 * name here hands on to the next, so an action that overrides any one of them is reached.
 */
public abstract class NdAction
{
	/**
	 * Keys are lowercase. setting lowercases the name before lookup, and isEnabled relies on
	 * NdActionLink.parse having already lowercased the name.
	 */
	private static final HashMap<String, Class<? extends NdAction>> ACTIONS = new HashMap<String, Class<? extends NdAction>>();

	static
	{
		ACTIONS.put("about", AboutNdAction.class);
		ACTIONS.put("add", AddNdAction.class);
		ACTIONS.put("autoupgrade", AutoUpGradeNdAction.class);
		ACTIONS.put("back", BackNdAction.class);
		ACTIONS.put("bookmark", BookMarkNdAction.class);
		ACTIONS.put("collection", CollectionNdAction.class);
		ACTIONS.put("download", DownloadNdAction.class);
		ACTIONS.put("favorite", FavoriteNdAction.class);
		ACTIONS.put("feedback", FeedBackNdAction.class);
		ACTIONS.put("gethistory", GetHistoryNdAction.class);
		ACTIONS.put("gobooksns", GoBookSnsNdAction.class);
		ACTIONS.put("gocomicsns", GoComicSnsNdAction.class);
		ACTIONS.put("gomagsns", GoMagSnsNdAction.class);
		ACTIONS.put("go", GoNdAction.class);
		ACTIONS.put("gosns", GoSnsNdAction.class);
		ACTIONS.put("help", HelpNdAction.class);
		ACTIONS.put("history", HistoryNdAction.class);
		ACTIONS.put("installsoft", InstallSoftNdAction.class);
		ACTIONS.put("lastread", LastReadNdAction.class);
		ACTIONS.put("listenbook", ListenBookNdAction.class);
		ACTIONS.put("listenonline", ListenOnlineNdAction.class);
		ACTIONS.put("locallib", LocalLibNdAction.class);
		ACTIONS.put("login", LoginNdAction.class);
		ACTIONS.put("logout", LogoutNdAction.class);
		ACTIONS.put("news", NewsNdAction.class);
		ACTIONS.put("password", PasswordNdAction.class);
		ACTIONS.put("paypandacoin", PayPandaCoinNdAction.class);
		ACTIONS.put("paysmssend", PaySmsSendNdAction.class);
		ACTIONS.put("readajax", ReadAjaxNdAction.class);
		ACTIONS.put("readbook", ReadBookNdAction.class);
		ACTIONS.put("readbyte", ReadBtyeNdAction.class);
		ACTIONS.put("readcomic", ReadComicNdAction.class);
		ACTIONS.put("readcomment", ReadCommentNdAction.class);
		ACTIONS.put("readmag", ReadMagNdAction.class);
		ACTIONS.put("read", ReadNdAction.class);
		ACTIONS.put("readuserdo", ReaduserdoNdAction.class);
		ACTIONS.put("readusermessage", ReaduserMessageNdAction.class);
		ACTIONS.put("rechargepandacoin", RechargePandaCoinNdAction.class);
		ACTIONS.put("reload", ReloadNdAction.class);
		ACTIONS.put("searchbook", SearchBookNdAction.class);
		ACTIONS.put("setting", SettingNdAction.class);
		ACTIONS.put("share", ShareNdAction.class);
		ACTIONS.put("shareweixin", WXEntryNdAction.class);
		ACTIONS.put("visit", VisitNdAction.class);
	}

	private Activity activity;

	private WebView webView;

	private ActionHandler actionHandler;

	public abstract String getActionName();

	/**
	 * The action of this name, bound to the activity; null for a name no action has.
	 */
	public static NdAction setting(Activity activity, String name)
	{
		if (TextUtils.isEmpty(name))
		{
			return null;
		}
		// For example, "ListenOnline" finds ListenOnlineNdAction because the name is lowercased
		// first; an unknown name gives null rather than an exception.
		Class<? extends NdAction> type = ACTIONS.get(name.toLowerCase());
		if (type == null)
		{
			return null;
		}
		try
		{
			// newInstance needs an accessible no-argument constructor. A class without one, or
			// whose constructor throws, is logged and gives null. Each call makes a new instance,
			// so no state carries over between runs of the same name.
			NdAction action = type.newInstance();
			action.setting(activity);
			return action;
		}
		catch (Exception e)
		{
			LogUtils.error(e);
		}
		return null;
	}

	public static NdAction create(Activity activity, String name)
	{
		return setting(activity, name);
	}

	/**
	 * The user-do type of a "readuserdo" link (flower, egg, comment...); NONE for any other link.
	 */
	public static FrameUserDoType getUserDoType(String href)
	{
		NdActionLink action = NdActionLink.parse(href);
		if (action != null && "readuserdo".equals(action.getActionName()))
		{
			// The type comes from the link's "readuserdo_type" parameter; what a missing parameter
			// maps to is left to toFrameUserDoType.
			return FrameUserDoType.toFrameUserDoType(action.getParam("readuserdo_type"));
		}
		return FrameUserDoType.NONE;
	}

	public static FrameUserDoType getActionType(String href)
	{
		return getUserDoType(href);
	}

	/**
	 * Whether the link is an action link that an action here carries out.
	 */
	public static boolean isEnabled(String href)
	{
		// False for text that parse rejects, such as a plain http url, and for a well-formed link
		// whose name is not in the table.
		NdActionLink action = NdActionLink.parse(href);
		return action != null && action.getActionName() != null
				&& ACTIONS.containsKey(action.getActionName());
	}

	public final void setting(Activity activity)
	{
		// Only the activity is set here; the WebView and handler are set when the action runs.
		this.activity = activity;
	}

	public final void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public final Activity getActivity()
	{
		return activity;
	}

	public final Context getContext()
	{
		return activity;
	}

	public final WebView getWebView()
	{
		return webView;
	}

	public final ActionHandler getActionHandler()
	{
		return actionHandler;
	}

	/**
	 * Runs the action: from the page when there is a WebView, else without one.
	 */
	public final int setting(WebView webView, NdActionLink action, ActionHandler handler, boolean flag)
	{
		// With a WebView, the flag is not used, and execute stores the WebView and handler itself.
		if (webView != null)
		{
			return execute(webView, action, handler);
		}
		// Stored so that getActionHandler gives the handler in the steps without a page.
		this.actionHandler = handler;
		return executeAction(action, handler, flag);
	}

	public final int performAction(WebView webView, NdActionLink action, ActionHandler handler, boolean flag)
	{
		return setting(webView, action, handler, flag);
	}

	public final int execute(WebView webView, NdActionLink action, ActionHandler handler, boolean flag)
	{
		return setting(webView, action, handler, flag);
	}

	/**
	 * Runs the action without a page.
	 */
	public final int execute(NdActionLink action)
	{
		// Passes no WebView and no handler, so the run takes the path without a page with flag
		// false, and getActionHandler gives null during it.
		return setting(null, action, null, false);
	}

	public final int performDownload(NdActionLink action)
	{
		return execute(action);
	}

	/**
	 * A subclass that overrides this must store the WebView and handler itself or call super;
	 * otherwise the getters will not see them.
	 */
	protected int execute(WebView webView, NdActionLink action, ActionHandler handler)
	{
		this.webView = webView;
		this.actionHandler = handler;
		return handleAction(webView, action, handler);
	}

	/**
	 * The default page step does nothing and returns 0; page actions override it.
	 */
	protected int handleAction(WebView webView, NdActionLink action, ActionHandler handler)
	{
		return 0;
	}

	/**
	 * An override at any level replaces the levels below it unless it calls super. For example,
	 * overriding startDownload means handleActionNoView is not reached.
	 */
	protected int executeAction(NdActionLink action, ActionHandler handler, boolean flag)
	{
		return handleAction(action, handler, flag);
	}

	protected int handleAction(NdActionLink action, ActionHandler handler, boolean flag)
	{
		return startDownload(action, handler, flag);
	}

	protected int startDownload(NdActionLink action, ActionHandler handler, boolean flag)
	{
		return handleActionNoView(action, handler, flag);
	}

	protected int handleActionNoView(NdActionLink action, ActionHandler handler, boolean flag)
	{
		// The last step without a page; the result is 0 when no subclass overrides any step of
		// this chain.
		return 0;
	}
}
