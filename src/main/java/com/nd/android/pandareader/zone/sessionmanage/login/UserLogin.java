/*
 * Signs in at the app's server and records the session. login sends the account and password as a
 * GET query. When the answer reports success and carries a session id, login makes that session
 * the current one, stores its token and user info, and saves it so it can sign in again later.
 * autoLogin reuses the current session, or else the one saved as logged in. The other login
 * classes use the shared request and encode helpers for their own calls.
 */
package com.nd.android.pandareader.zone.sessionmanage.login;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.UserInfo;
import com.nd.android.pandareader.zone.sessionmanage.SessionDatabase;
import com.nd.android.pandareader.zone.sessionmanage.SessionInfo;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdLoginData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Signs in at the app's server: the account and its (encrypted) password go to the login
 * service, whose answer gives the session id.
 */
public final class UserLogin
{
	/** The services' paths under the service host, ApplicationInit.serviceUrl (the channel's setting). */
	static final String LOGIN_URL = "session/login";

	static final String NEW_ACCOUNT_URL = "session/newaccount";

	static final String REGISTER_URL = "session/register";

	/**
	 * Created eagerly with the class, so getInstance always returns the same object.
	 */
	private static final UserLogin instance = new UserLogin();

	private UserLogin()
	{
	}

	public static UserLogin getInstance()
	{
		return instance;
	}

	/**
	 * Signs in again with the current session, or else the one stored as logged in.
	 */
	public boolean autoLogin()
	{
		SessionInfo info = SessionManager.getSessionInfo();
		if (info == null)
		{
			info = SessionDatabase.findLoggedIn(ApplicationInit.appContext);
		}
		// False without a network call when no session is current and none is saved.
		return info != null && login(info);
	}

	/**
	 * Signs in; on success the session becomes the current one and is stored.
	 */
	boolean login(SessionInfo info)
	{
		// The password goes exactly as SessionInfo holds it; no encryption is applied here.
		byte[] data = request(ApplicationInit.serviceUrl + LOGIN_URL + "?account=" + encode(info.getAccount()) + "&password="
				+ encode(info.getPassword()));
		if (data == null)
		{
			return false;
		}
		NdLoginData loginData = new NdLoginData(data);
		// Both a success state and a non-empty session id are needed; a success answer without an
		// id counts as a failure, and nothing is stored.
		if (loginData.resultState == NdLoginData.RESULT_SUCCSSED && !TextUtils.isEmpty(loginData.sessionId))
		{
			// The session is set before its token and then saved, so the saved copy is the one
			// that just signed in.
			SessionManager.setSession(info.getAccount(), info);
			SessionManager.setToken(loginData.sessionId);
			// the signed-in account's info, which the top-up page names
			SessionManager.setUserInfo(new UserInfo(info.getAccount(), 0));
			SessionDatabase.save(info, ApplicationInit.appContext);
			return true;
		}
		return false;
	}

	static String encode(String value)
	{
		// Null becomes "", so a missing value is sent as an empty parameter rather than the text
		// "null".
		return value == null ? "" : URLEncoder.encode(value);
	}

	/**
	 * The body of the answer to a GET of the url; null when there is none.
	 */
	static byte[] request(String url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Each of connecting and reading may wait up to 20 seconds, so this must run off the
			// UI thread, as the AsyncTask callers do.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			// Any status but 200 gives null, the same as a network error, so callers cannot tell
			// the two apart.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads in 4096-byte chunks until the stream ends (read returns -1).
			while ((count = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			LogUtils.error(e);
		}
		finally
		{
			if (connection != null)
			{
				// Disconnected on every path, including the early null return and exceptions.
				connection.disconnect();
			}
		}
		return null;
	}
}
