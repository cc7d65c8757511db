/*
 * Routes an action's item text to a parser chosen by the action's tag; each parser fills fields of
 * the NdActionLink. The handlers are stateless instances held in static fields, and they are found
 * through a tag map that is built lazily. A tag with no entry in the map falls back to
 * DefaultHandler. Several parsers call parseQuery as a shared helper to copy a url's query string
 * into the action.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class NdActionDispatcher
{
	private static final NdActionHandler readPageHandler = new ReadBookHandler();
	private static final NdActionHandler downloadHandler = new DownloadFileHandler();
	private static final NdActionHandler shareHandler = new ShareHandler();
	private static final NdActionHandler historyHandler = new GetHistoryHandler();
	private static final NdActionHandler installSoftHandler = new InstallSoftHandler();
	private static final NdActionHandler payPandaCoinHandler = new PayPandaCoinHandler();
	private static final NdActionHandler rechargePandaCoinHandler = new RechargePandaCoinHandler();
	private static final NdActionHandler paySmsSendHandler = new PaySmsSendHandler();
	private static final NdActionHandler shareWeixinHandler = new ShareWeixinHandler();
	private static final NdActionHandler defaultHandler = new DefaultHandler();
	private static final NdActionHandler searchBookHandler = new SearchBookHandler();
	private static final NdActionHandler readUserDoHandler = new ReadUserDoHandler();
	private static final NdActionHandler readByteHandler = new ReadByteHandler();
	private static final NdActionHandler readAjaxHandler = new ReadAjaxHandler();
	private static final NdActionHandler readCommentHandler = new ReadCommentHandler();
	private static final NdActionHandler readFeedbackHandler = new ReadFeedbackHandler();
	private static final NdActionHandler readUserMessageHandler = new ReadUserMessageHandler();
	/**
	 * Maps tag strings to NdActionHandler instances; only getHandlers writes it, and it does so
	 * once.
	 */
	private static Map handlerMap;
	
	// Copies the query parameters of the url into the action; the returned map stays empty
	public static HashMap parseQuery(NdActionLink action, String query)
	{
		HashMap query_map = new HashMap();
		if (TextUtils.isEmpty(query) || action == null)
		{
			return query_map;
		}
		int startIndex = query.indexOf("?");
		int length = query.length();
		// A '?' must appear after index 0 with at least one character following it: "a?x=1"
		// passes, while "?x=1" and "a?" return early.
		if ((startIndex <= 0) || (startIndex >= (length - 1)))
			return query_map;
		startIndex = startIndex + 1;
		query = query.substring(startIndex);
		
		// Each non-empty pair is split on '='. A pair with no value, such as "k=", splits to one
		// element and is skipped. For a value that contains '=', only the part up to the next '='
		// is kept: "u=a=b" stores "a".
		String[] divs = query.split("&");
		if ( (divs != null)  && (divs.length > 0) )
		{
			for (String divStr : divs)
			{
				if (TextUtils.isEmpty(divStr))
				{
					continue;
				}
				String[] divStr2 = divStr.split("=");
				if ( (divStr2 != null)  && (divStr2.length >= 2) )
				{
					if (!TextUtils.isEmpty(divStr2[0]))
					{
						// Keys are matched case-insensitively. Any case of "act" is stored as
						// pull_tag and any case of "formtype" as lowercase formtype, neither
						// URL-decoded. Every other key is decoded and stored under its own name,
						// so a repeated key overwrites the earlier value.
						if ("act".equalsIgnoreCase(divStr2[0]))
						{
							action.put("pull_tag", divStr2[1]);
						}
						else
						{
							if ("formtype".equalsIgnoreCase(divStr2[0]))
							{
								action.put("formtype", divStr2[1]);
							}
							else
							{
								// The one-argument decode uses the platform default charset.
								action.put(divStr2[0], URLDecoder.decode(divStr2[1]));
							}
						}
					}
				}
			}
			
		}
		
		return query_map;
	}
	
	/**
	 * Builds the map on first use. It checks again inside the class lock so that concurrent first
	 * callers build it only once.
	 */
	private static Map getHandlers()
	{
		if (handlerMap == null)
		{
			synchronized (NdActionDispatcher.class)
			{
				if (handlerMap == null)
				{
					handlerMap = new HashMap();
					handlerMap.put("share", shareHandler);
					handlerMap.put("download", downloadHandler);
					handlerMap.put("gethistory", historyHandler);
					handlerMap.put("installsoft", installSoftHandler);
					handlerMap.put("paypandacoin", payPandaCoinHandler);
					handlerMap.put("rechargepandacoin", rechargePandaCoinHandler);
					handlerMap.put("paysmssend", paySmsSendHandler);
					handlerMap.put("shareweixin", shareWeixinHandler);
					handlerMap.put("readbyte", readByteHandler);
					handlerMap.put("readcomment", readCommentHandler);
					handlerMap.put("readusermessage", readUserMessageHandler);
					handlerMap.put("readajax", readAjaxHandler);
					
					// Six reading and listening tags share the one ReadBookHandler instance.
					handlerMap.put("readonline", readPageHandler);
					handlerMap.put("readbook", readPageHandler);
					handlerMap.put("listenonline", readPageHandler);
					handlerMap.put("listenbook", readPageHandler);
					handlerMap.put("readcomic", readPageHandler);
					handlerMap.put("readmag", readPageHandler);
					
					handlerMap.put("readuserdo", readUserDoHandler);
					handlerMap.put("searchbook", searchBookHandler);
					handlerMap.put("readfeedback", readFeedbackHandler);
				}
			}
		}
		return handlerMap;
	}
	
	/**
	 * Matches the tag exactly and case-sensitively; a null or unknown tag makes get return null,
	 * which selects DefaultHandler.
	 */
	public static void dispatch(NdActionLink action, String tag, String text)
	{
		final NdActionHandler handler = (NdActionHandler) getHandlers().get(tag);
		(null == handler ? defaultHandler : handler).apply(action, text);
	}
}
