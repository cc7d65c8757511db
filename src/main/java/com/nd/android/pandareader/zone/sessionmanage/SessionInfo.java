/*
 * Holds one stored account row: account, password as given by the caller, and integer switches
 * that SessionDatabase writes and reads by column.
 */
package com.nd.android.pandareader.zone.sessionmanage;

/**
 * <p>
 * <b>用户信息Model</b>
 * <p>
 */
public final class SessionInfo
{

	private String account;

	private String password;

	/**
	 * autoLogin, remember and login are set to 0 or 1 by the login and register screens and stored
	 * as plain integers.
	 */
	private int autoLogin;

	private int remember;

	private int login;

	/**
	 * Defaults to 1 for objects built in memory; rows read from the database overwrite it with
	 * their stored value.
	 */
	private int flag = 1;

	public int getAutoLogin()
	{
		return autoLogin;
	}

	public int getFlag()
	{
		return flag;
	}

	public String getAccount()
	{
		return account;
	}

	/** The key of the session's cached data: its account. */
	public String getId()
	{
		return account;
	}

	public int getLogin()
	{
		return login;
	}

	public String getPassword()
	{
		return password;
	}

	public void setAutoLogin(int autoLogin)
	{
		this.autoLogin = autoLogin;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public void setLogin(int login)
	{
		this.login = login;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setRemember(int remember)
	{
		this.remember = remember;
	}

	public int getRemember()
	{
		return remember;
	}

}
