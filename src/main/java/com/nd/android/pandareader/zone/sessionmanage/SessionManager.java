/*
 * Holds the current user in static fields shared across the app: account name, its SessionInfo, a
 * UserInfo and the server session id. Two separate tests of being signed in coexist. hasSession
 * checks that a SessionInfo is set, while isLoggedIn checks for a non-empty session id, and logout
 * clears both. Most getters are aliases over the same two fields, so getUserName, getLoginUser,
 * getAccount and the like always agree.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.text.TextUtils;

import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.bookshelf.UserInfo;

/**
 * 当前登录用户的管理类，负责管理当前登录到手机的用户信息
 */
public final class SessionManager
{
	/**
	 * Written only through setSession, which may replace the given name with a developer
	 * auto-login account.
	 */
	private static String userName;

	private static SessionInfo sessionInfo;

	private static UserInfo userInfo = null;

	/** The session id the server gave at login; none while logged out. */
	private static String sessionId;

	private static Object bookShelfProcessor;

	/**
	 * getInstance returns this object, but all state and methods are static.
	 */
	private static final SessionManager instance = new SessionManager();

	private SessionManager()
	{
	}

	public static SessionManager getInstance()
	{
		return instance;
	}

	public static SessionInfo getSessionInfo()
	{
		return sessionInfo;
	}

	/**
	 * 设置用户信息
	 * 
	 */
	public static void setUserInfo(UserInfo info)
	{
		userInfo = info;
	}

	/**
	 * 设置Session
	 * 
	 * @param user
	 * @param info
	 */
	public static void setSession(String user, SessionInfo info)
	{
		// An enabled developer auto-login with a non-empty account overrides the given name, and
		// the SessionInfo is still stored as passed. For example, setSession(null, null) with such
		// an account leaves userName non-null but hasSession false.
		if (DeveloperConfig.getInstance().isAutoLoginEnabled() && !TextUtils.isEmpty(DeveloperConfig.getInstance().getAutoLoginAccount()))
		{
			userName = DeveloperConfig.getInstance().getAutoLoginAccount();
		}
		else
		{
			userName = user;
		}
		
		sessionInfo = info;
	}

	/**
	 * 是否存在sessionInfo
	 */
	public static boolean hasSession()
	{
		return sessionInfo != null;
	}

	public static String getUserName()
	{
		return userName;
	}

	/**
	 * 获取sessionUser
	 * 
	 * @return String
	 */
	public static String getSessionUser()
	{
		return userName;
	}
	
	public static String getLoginUser()
	{
		return userName;
	}	

	public static UserInfo getUserInfo()
	{
		return userInfo;
	}	

	public static void setAccount(String user, SessionInfo info)
	{
		setSession(user, info);
	}

	/**
	 * The bookshelf's handler of account changes; the shelf clears it (null) when the app exits.
	 */
	public static void setBookShelfProcessor(Object processor)
	{
		bookShelfProcessor = processor;
	}

	public static void setToken(String token)
	{
		sessionId = token;
	}

	public static String getSessionId()
	{
		return sessionId;
	}

	public static String getUserId()
	{
		return sessionId;
	}

	public static boolean isLoggedIn()
	{
		// Both a null and an empty session id count as logged out.
		return !TextUtils.isEmpty(sessionId);
	}

	public static boolean isSessionActive()
	{
		return isLoggedIn();
	}

	public static SessionInfo getSession()
	{
		return sessionInfo;
	}

	public static SessionInfo getCurrentSession()
	{
		return sessionInfo;
	}

	public static String getAccount()
	{
		return userName;
	}

	public static String getLoginName()
	{
		return userName;
	}

	public static String getCurrentAccount()
	{
		return userName;
	}

	/**
	 * Ends the session: the given user and session (none, to log out) replace the current ones
	 * and the session id is dropped.
	 */
	public static void logout(String user, SessionInfo info)
	{
		setSession(user, info);
		sessionId = null;
	}

	/**
	 * Drops a session the server no longer knows, so the next request logs in again.
	 */
	public static void refreshSession(String user, SessionInfo info)
	{
		logout(user, info);
	}
}
