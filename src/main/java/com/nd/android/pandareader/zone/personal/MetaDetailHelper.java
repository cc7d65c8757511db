/*
 * Builds the query urls for the personal service, sends each personal-page request through an
 * NdDataLoader, supplies the list of personal pages and opens a page in MetaDetailActivity. Every
 * request method packs its arguments with values and passes the url from getUrl to pullQt under
 * the same code as its qt, so a listener tells answers apart by that code. getMetadatas falls back
 * to the list that getLocalMetadatas builds once and keeps.
 */
package com.nd.android.pandareader.zone.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdPersonalData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * The requests of the personal pages to the personal service, and the pages' list (metadata).
 * Every request names its kind (qt) and carries the session; the answers come to the listener
 * under the request codes the pages check (2002 nickname, 2003 message sent, 3001 to 3005 message
 * and favorite removals).
 */
public final class MetaDetailHelper {

	private static final String SERVICE_URL = "http://service.example/personal/personal.aspx";

	/** Class name prefixes of the local pages, in the order of MetaDetail.Meta. */
	private static final String[] LOCAL_CODES = { "Account", "Message", "Favorite", "Ticket", "Hasten",
			"Payment", "BookTop", "LeyinOrder", "Templ2" };

	/**
	 * Built on first use in getLocalMetadatas and then kept; every caller gets this same list and
	 * the same entries.
	 */
	private static ArrayList localMetadatas;

	/**
	 * The url of a request of kind qt of the page, with the parameters.
	 */
	public static String getUrl(int qt, NdPersonalData.Entry entry, ContentValues params) {
		// The url is the service address with qt, then code and sessionid when they are not empty,
		// then every parameter. For example, qt 2002 with no entry and nickname "a b" gives
		// ?qt=2002, the session id if there is one, and then &nickname=a+b.
		StringBuilder url = new StringBuilder(SERVICE_URL).append("?qt=").append(qt);
		if (entry != null && !TextUtils.isEmpty(entry.code)) {
			url.append("&code=").append(URLEncoder.encode(entry.code));
		}
		String sessionId = SessionManager.getSessionId();
		if (!TextUtils.isEmpty(sessionId)) {
			url.append("&sessionid=").append(URLEncoder.encode(sessionId));
		}
		if (params != null) {
			// Keys and values are URL-encoded, and a null value is written as an empty value, as
			// in "&key=".
			for (Map.Entry<String, Object> param : params.valueSet()) {
				url.append('&').append(URLEncoder.encode(param.getKey())).append('=')
						.append(param.getValue() == null ? "" : URLEncoder.encode(String.valueOf(param.getValue())));
			}
		}
		return url.toString();
	}

	/**
	 * The pages shown locally, one an entry of MetaDetail.Meta in its order (zone and other, the
	 * last two, have none of their own and are left out).
	 */
	public static synchronized ArrayList getLocalMetadatas() {
		// The method is synchronized, so two first calls cannot build the list at the same time.
		if (localMetadatas == null) {
			localMetadatas = new ArrayList();
			String[] titles = ApplicationInit.appContext.getResources().getStringArray(R.array.local_meta_titles);
			for (MetaDetail.Meta meta : MetaDetail.Meta.values()) {
				NdPersonalData.Entry entry = null;
				// Only kinds whose ordinal has a code in LOCAL_CODES get an entry, so the list
				// follows the order of MetaDetail.Meta; the same ordinal picks the title from
				// local_meta_titles.
				if (meta.ordinal() < LOCAL_CODES.length) {
					entry = new NdPersonalData.Entry();
					entry.templet = NdPersonalData.Entry.Templet.auto;
					entry.code = LOCAL_CODES[meta.ordinal()];
					entry.alias = meta.name();
					entry.title = titles[meta.ordinal()];
					entry.iconResId = -1;
					localMetadatas.add(entry);
				}
			}
		}
		return localMetadatas;
	}

	/**
	 * The pages the server listed for the user, or the local ones when it listed none; either way
	 * the pages belong to the user's data (their parent), as the message page reads it.
	 */
	public static ArrayList getMetadatas(NdPersonalData data) {
		// A server list is returned as it is, and its entries' parent is not set here.
		if (data != null && data.extendEntryList != null && !data.extendEntryList.isEmpty()) {
			return data.extendEntryList;
		}
		ArrayList metadatas = getLocalMetadatas();
		// The entries are the shared cached ones, so each call sets their parent to the latest
		// data, null included.
		for (Object entry : metadatas) {
			((NdPersonalData.Entry) entry).parent = data;
		}
		return metadatas;
	}

	/**
	 * Whether a message is between the user and another user (not a message of the system).
	 */
	public static boolean checkMsgId(String sendId, String recId) {
		// For example, sendId 12 with recId 0 gives false, as does an empty or null id; both ids
		// must be non-empty and not 0.
		return !TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(recId) && !"0".equals(sendId) && !"0".equals(recId);
	}

	public static void toMetaDeatil(Activity activity, NdPersonalData.Entry entry, Bundle bundle) {
		// A request code of -1 opens the page with startActivity, so no result comes back.
		toMetaDeatil(activity, entry, bundle, -1);
	}

	/**
	 * Opens the page of the entry; with a request code of 0 or more, for a result.
	 */
	public static void toMetaDeatil(Activity activity, NdPersonalData.Entry entry, Bundle bundle, int requestCode) {
		if (activity == null || entry == null) {
			return;
		}
		Intent intent = new Intent(activity, MetaDetailActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The entry is put after the bundle's extras, so it replaces any value the bundle held
		// under CODE_META.
		intent.putExtra(MetaDetail.CODE_META, entry);
		if (requestCode >= 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	private static ContentValues values(Object... keysAndValues) {
		ContentValues values = new ContentValues();
		// Arguments are taken as key and value pairs, and an odd last key is dropped, so
		// values("a", 1, "b") holds only a = "1". Non-null values are stored in their String form.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			values.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? null : String.valueOf(keysAndValues[i + 1]));
		}
		return values;
	}

	public static void reNickName(NdDataLoader loader, String nickName, PullListener listener) {
		// Each request also passes its qt as the pullQt code, so the listener sees 2002 for a
		// nickname change.
		loader.pullQt(2002, getUrl(2002, null, values("nickname", nickName)), null, listener);
	}

	public static void sendMeaasge(NdDataLoader loader, String recId, String recNickName, String content,
			PullListener listener) {
		loader.pullQt(2003, getUrl(2003, null, values("recid", recId, "recnickname", recNickName, "content", content)),
				null, listener);
	}

	public static void removeMyMessage(NdDataLoader loader, String autoId, String sendId, String recId,
			PullListener listener) {
		loader.pullQt(3001, getUrl(3001, null, values("autoid", autoId, "sendid", sendId, "recid", recId)), null,
				listener);
	}

	public static void removeMessage(NdDataLoader loader, String sendId, String recId, PullListener listener) {
		loader.pullQt(3002, getUrl(3002, null, values("sendid", sendId, "recid", recId)), null, listener);
	}

	public static void removeAllMessage(NdDataLoader loader, PullListener listener) {
		loader.pullQt(3003, getUrl(3003, null, null), null, listener);
	}

	public static void updateMessageState(NdDataLoader loader, String sendId, String recId, PullListener listener) {
		loader.pullQt(3006, getUrl(3006, null, values("sendid", sendId, "recid", recId)), null, listener);
	}

	public static void removeFavorite(NdDataLoader loader, String bookId, int resType, RequestFlag flag,
			PullListener listener) {
		// Only the favorite requests pass a RequestFlag on to pullQt; the others pass null.
		loader.pullQt(3004, getUrl(3004, null, values("bookid", bookId, "restype", resType)), flag, listener);
	}

	public static void removeAllFavorite(NdDataLoader loader, int resType, RequestFlag flag, PullListener listener) {
		loader.pullQt(3005, getUrl(3005, null, values("restype", resType)), flag, listener);
	}

	public static void clearFavorite(NdDataLoader loader, PullListener listener) {
		// Uses qt 3005 like removeAllFavorite, but sends no restype.
		loader.pullQt(3005, getUrl(3005, null, null), null, listener);
	}

	public static void urgeUpdateCount(NdDataLoader loader, int urge, PullListener listener) {
		loader.pullQt(3007, getUrl(3007, null, values("urge", urge)), null, listener);
	}
}
