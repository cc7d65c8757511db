package com.nd.android.pandareader.zone.sessionmanage;

import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig2;
import com.nd.android.pandareader.bookshelf.UserInfo;

/**
 * 当前登录用户的管理类，负责管理当前登录到手机的用户信息
 */
public final class SessionManager
{
	private static String userName;

	private static SessionInfo sessionInfo;

	private static UserInfo userInfo = null;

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
		if (AppConfig2.getInstance().isAutoLoginEnabled() && !TextUtils.isEmpty(AppConfig2.getInstance().getAutoLoginAccount()))
		{
			userName = AppConfig2.getInstance().getAutoLoginAccount();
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
}
