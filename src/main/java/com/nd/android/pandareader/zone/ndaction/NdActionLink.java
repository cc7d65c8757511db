/*
 * Normally built by parse. parse trims the text and checks the prefix, takes the lowercased name
 * and the text between the first "(" and the last ")", and strips one pair of matching quotes. It
 * then hands both to NdActionDispatcher, which fills the url, title, flags and parameters. After
 * that the object can still be changed through setters, but the original text is kept apart, so
 * toString always returns it unchanged. Equality and hashing look only at action, url and
 * parameters.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.ContentValues;
import android.text.TextUtils;

import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One parsed action link, "ndaction:name(item text)": the name picks the action, the item text is
 * split by the handler that NdActionDispatcher keeps for the name (url, title, parameters).
 */
public class NdActionLink
{
	private static final String PREFIX = "ndaction:";

	/** The link as it was given; toString gives it back. */
	private final String source;

	private String action;

	private String url;

	private String title;

	/**
	 * Starts as the empty string, not null; setFlag and setDescription both write it.
	 */
	private String flag = "";

	private int flags;

	private int type;

	/** 0 favorite, 1 bookmark, 2 note: which of the opened items below holds the position. */
	private int openType;

	private FavoriteItem favoriteItem;

	private BookMark bookMark;

	private BookNoteItem noteItem;

	/**
	 * Filled by the dispatcher and by the put methods; the getters give null for a key that was
	 * never put.
	 */
	private final HashMap<String, String> params = new HashMap<String, String>();

	public NdActionLink(String source)
	{
		this.source = source;
	}

	public static NdActionLink parse(String url)
	{
		return parse(url, PREFIX);
	}

	/**
	 * Parses "prefix name(item text)"; the prefix is matched without regard to case. Returns null
	 * for text that is no action link.
	 */
	public static NdActionLink parse(String url, String prefix)
	{
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(prefix))
		{
			return null;
		}
		String text = url.trim();
		if (!text.toLowerCase().startsWith(prefix.toLowerCase()))
		{
			return null;
		}
		text = text.substring(prefix.length());
		String name;
		String itemText = "";
		int open = text.indexOf('(');
		if (open >= 0)
		{
			name = text.substring(0, open).trim();
			int close = text.lastIndexOf(')');
			itemText = close > open ? text.substring(open + 1, close) : text.substring(open + 1);
		}
		else
		{
			name = text.trim();
		}
		// A link with nothing before "(", such as "ndaction:(x)", is rejected.
		if (TextUtils.isEmpty(name))
		{
			return null;
		}
		itemText = stripQuotes(itemText.trim());

		// The untrimmed original text is kept as the source, so toString returns any leading
		// spaces too.
		NdActionLink result = new NdActionLink(url);
		// Lowercased so the name matches the lowercase keys of NdAction's table.
		result.action = name.toLowerCase();
		NdActionDispatcher.dispatch(result, result.action, itemText);
		return result;
	}

	public static NdActionLink setting(String url)
	{
		return parse(url);
	}

	private static String stripQuotes(String text)
	{
		// Only a matching pair is removed: "'abc'" becomes "abc", while "'abc\"" or a lone quote
		// character is left as it is.
		if (text.length() >= 2)
		{
			char first = text.charAt(0);
			char last = text.charAt(text.length() - 1);
			if ((first == '\'' || first == '"') && last == first)
			{
				return text.substring(1, text.length() - 1);
			}
		}
		return text;
	}

	public final String getAction()
	{
		return action;
	}

	public final String getActionName()
	{
		return action;
	}

	public final String getActionType()
	{
		return action;
	}

	public final String getName()
	{
		return action;
	}

	public final void setAction(String action)
	{
		this.action = action;
	}

	public final void setActionType(String action)
	{
		this.action = action;
	}

	public final String getUrl()
	{
		return url;
	}

	public final String getVisitUrl()
	{
		return url;
	}

	public final String getQuery()
	{
		return url;
	}

	public final void setUrl(String url)
	{
		this.url = url;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getFlag()
	{
		return flag;
	}

	public final void setFlag(String flag)
	{
		this.flag = flag;
	}

	public final void setDescription(String description)
	{
		this.flag = description;
	}

	public final int getFlags()
	{
		return flags;
	}

	public final void setFlags(int flags)
	{
		this.flags = flags;
	}

	public final int getType()
	{
		return type;
	}

	public final int getExecuteType()
	{
		return type;
	}

	public final int getMode()
	{
		return type;
	}

	public final void setType(int type)
	{
		this.type = type;
	}

	public final String getParam(String key)
	{
		return params.get(key);
	}

	public final String getParameter(String key)
	{
		return params.get(key);
	}

	public final String get(String key)
	{
		return params.get(key);
	}

	public final void put(String key, String value)
	{
		params.put(key, value);
	}

	public final void putParam(String key, String value)
	{
		params.put(key, value);
	}

	public final void putParameter(String key, String value)
	{
		params.put(key, value);
	}

	/**
	 * The parameter part of the url: what follows its "?", or the whole url when it has none.
	 */
	public final String getParameters()
	{
		if (url == null)
		{
			return "";
		}
		int index = url.indexOf('?');
		return index >= 0 ? url.substring(index + 1) : url;
	}

	public final String getParams()
	{
		return getParameters();
	}

	public final String getChapterIndex()
	{
		// Searches the parameter part for "chapterindex="; what comes back when it is absent is
		// decided by extractParam.
		return NdActionHelper.extractParam(getParameters(), "chapterindex=");
	}

	public final String getChapterIndexText()
	{
		return getChapterIndex();
	}

	public final String getSiteName()
	{
		return NdActionHelper.extractParam(getParameters(), "siteid=");
	}

	/**
	 * The cache key of the request: its url and parameters, without the page parameters that are
	 * added to the url later.
	 */
	public final ContentValues getCacheKey()
	{
		ContentValues values = new ContentValues();
		// The url goes in first under "url", so a parameter named "url" replaces it in the
		// returned values.
		values.put("url", url);
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			values.put(entry.getKey(), entry.getValue());
		}
		return values;
	}

	public final int getOpenType()
	{
		// Set only by setOpenType or setItemType; the item setters leave it unchanged.
		return openType;
	}

	public final void setOpenType(int openType)
	{
		this.openType = openType;
	}

	public final void setItemType(int itemType)
	{
		this.openType = itemType;
	}

	public final void setting(FavoriteItem item)
	{
		this.favoriteItem = item;
	}

	public final void setFavoriteItem(FavoriteItem item)
	{
		this.favoriteItem = item;
	}

	public final void setting(BookMark item)
	{
		this.bookMark = item;
	}

	public final void setting(BookNoteItem item)
	{
		this.noteItem = item;
	}

	public final FavoriteItem getChapter()
	{
		return favoriteItem;
	}

	public final FavoriteItem getNdbChapter()
	{
		return favoriteItem;
	}

	public final BookMark getFileInfo()
	{
		return bookMark;
	}

	public final BookMark getNdChapter()
	{
		return bookMark;
	}

	public final BookNoteItem getSessionInfo()
	{
		return noteItem;
	}

	public final BookNoteItem getNdlChapter()
	{
		return noteItem;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof NdActionLink))
		{
			return false;
		}
		NdActionLink other = (NdActionLink) o;
		// Title, flags, type and the opened items are ignored, so two links that differ only in
		// title are equal.
		return TextUtils.equals(action, other.action) && TextUtils.equals(url, other.url)
				&& params.equals(other.params);
	}

	@Override
	public int hashCode()
	{
		// The parameters are left out of the hash. That stays consistent with equals, because
		// equal links always share action and url.
		return (action == null ? 0 : action.hashCode()) * 31 + (url == null ? 0 : url.hashCode());
	}

	@Override
	public String toString()
	{
		// Null only if the constructor was given null; parse never passes null.
		return source;
	}
}
