/*
 * Builds request URLs for a network protocol, fetches them through DownloadClient (or an Apache
 * HttpClient POST for appraisal), and turns each response body into a typed data object via
 * readBytes. Signed requests share one recipe: a random digit picks an entry of
 * AppConfig.SIGN_KEYS, and a hash of the concatenated fields is appended as the sign parameter.
 * Home-page module data is cached in static fields. Type 1 (PDF) and type 3 entries are split out
 * of the center response into their own caches, which getPlugInDataOnly and hasSingleData read.
 * The last sign-in time lives in the "setting" shared preferences, and createStyleForm maps
 * positional string lists onto style-specific form objects.
 */
package com.nd.netprotocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.bookread.text.AppraisalDatabase;
import com.nd.android.pandareader.bookread.text.AppraisalInfo;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.digest.FileDigest;
import com.nd.android.pandareaderlib.util.LogUtils;

import ext.security.codec.digest.hash.SignHasher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能：联网协议辅助工具
 */
public class NdDataHelper {
	
	/**
	 * Key under which the last sign-in time is stored in the "setting" preferences.
	 */
	private static final String LAST_SIGN_TIME = "lastSignTime";
	/**
	 * Inserted between the id and the sign key in every signature string built below, so changing
	 * it changes every sign this class sends.
	 */
	private static final String SESSIONSIGNCONFUSION = "";
	
	/**
	 * Cached home-page response; it is replaced only by getPlugInCenter and cleared by
	 * clearPlugInTmp.
	 */
	private static NdPlugInData ndCenterData;
	/**
	 * Single-type caches for type 1 (PDF) and type 3 data. They are filled either from the center
	 * response or by getPlugInDataOnly.
	 */
	private static NdPlugInData ndPdfData = null;
	private static NdPlugInData ndListenData = null;
	
	/**
	 * Time of the last center refresh attempt. It is set before the fetch, and it is reset to 0 by
	 * clearPlugInTmp so that the next call refetches.
	 */
	private static long lastUpdateTime;
	/**
	 * 14 days in milliseconds: 14*24*60*60*1000 = 1,209,600,000. It is used both as the center
	 * cache lifetime and as the lifetime of a stored appraisal.
	 */
	public static final long OUT_DATE_MILLIS = 14*24*60*60*1000L;
	
	/**
	 * Fallback when no sign time is stored, and the value written by resetLastSignTime; needSignIn
	 * therefore treats a reset as not signed today.
	 */
	private static long lastSignTime = -1L;
	
	
	/**
	 * Appends rmType to the completed recommend URL and parses the whole body. Any exception, or a
	 * null stream, yields null, and the result state is not checked here.
	 */
	public static NdAppraiseRecommendData getAppraiseRecommendDatas(int rmType){
		try {
			StringBuffer url = new StringBuffer(UrlUtils.completeUrl(AppConfig.URL_APPRAISE_RECOMMEND));
			url.append("&rmType=").append(rmType);
			
			InputStream objStream = DownloadClient.getInstance(HttpMethod.get).openStream(url.toString());
			if (objStream != null) {
				byte[] datas = readBytes(objStream);
				
				return new NdAppraiseRecommendData(datas);
			}
		} catch (Exception e) {
		}
		return null;
	}
	 
	
	/**
	 * 获取首页上所有的模块数据
	 */
	public static NdPlugInData getPlugInCenter() {
		// Refetches when the cache is absent or invalid, or when the last refresh is more than 14
		// days old. After clearPlugInTmp, lastUpdateTime is 0, so the age test alone forces a
		// fetch.
		if (!hasCenterDataTmp() || (System.currentTimeMillis()-lastUpdateTime) > OUT_DATE_MILLIS) {
			lastUpdateTime = System.currentTimeMillis();
			// Type 0 with flag 0 requests the center list, page 1, 10 items. A non-10000 state or
			// an IO failure leaves ndCenterData null, so the next call retries regardless of the
			// timestamp.
			ndCenterData = getPlugInData(0, 0, 1, 10);
			
			if (hasCenterDataTmp()) {
				// Existing single-type caches are reused, so if the new response has no type 1 or
				// type 3 entry, the previous entry stays in place.
				ndPdfData = ndPdfData == null ? new NdPlugInData() : ndPdfData;
				ndListenData = ndListenData == null ? new NdPlugInData() : ndListenData;
				
				// Each matching entry replaces the cache list with a one-element list, so when
				// several type 1 entries appear, the last one is the one kept.
				for (int i=0;i<ndCenterData.getDataList().size();i++) {
					
					switch (ndCenterData.getDataList().get(i).getType()) {
					case 1: 
						{
							// The center's result state is copied, so hasSingleData accepts this
							// cache only when the center state was 10000.
							ndPdfData.setResultState(ndCenterData.getResultState());
							ArrayList<NdPlugInData.PlugInData> pdfDatas = new ArrayList<NdPlugInData.PlugInData>();
							pdfDatas.add(ndCenterData.getDataList().get(i));	//只记录一个PDF
							ndPdfData.setDataList(pdfDatas);
							
							break;
						}
						
					case 3:
						{
							ndListenData.setResultState(ndCenterData.getResultState());
							ArrayList<NdPlugInData.PlugInData> listenDatas = new ArrayList<NdPlugInData.PlugInData>();
							listenDatas.add(ndCenterData.getDataList().get(i));	//只记录一个
							ndListenData.setDataList(listenDatas);
							
							break;
						}
					}
					
				}
				
			}
		}
		
		return ndCenterData;
	}
	
	/**
	 * Drops all three caches and the timestamp; the next getPlugInCenter or getPlugInDataOnly call
	 * goes back to the network.
	 */
	public static void clearPlugInTmp() {
		lastUpdateTime = 0;
		ndCenterData = null;
		ndListenData = null;
		ndPdfData = null;
	}
	
	/**
	 * Valid only when the cache exists, its state is 10000, and its list is non-empty. An empty
	 * list counts as no data, which triggers a refetch.
	 */
	public static boolean hasCenterDataTmp() {
		if (ndCenterData != null 
				&& ndCenterData.getResultState() == 10000
				&& ndCenterData.getDataList() != null
				&& ndCenterData.getDataList().size() > 0) {
			
			return true;
		}
		
		return false;
	}
	
	/** 获取XML模块信息
	 * @param typefacePkgFlag		字体正版标记, 非0时附加到请求中
	 * @param plugInType			模块类型
	 * @param pageIndex  			页码
	 * @param pageSize				页面大小
	 * @return
	 */
	public static String getInterfaceUrl(int plugInType, int typefacePkgFlag, int pageIndex, int pageSize){
		// Only plugInType 0 (center) and 2 (typeface) pick a base address, so callers pass one of
		// those two.
		StringBuffer address = null;
		
		switch (plugInType) {
		case 0:		address = new StringBuffer(AppConfig.URL_PLUGIN_CENTER); break;			//首页CenterXML
		case 2:		address = new StringBuffer(AppConfig.URL_TYPEFACE); break;			//字体
		default:	break;
		}
		
		address.append("").append(4);
		address.append("");
		// The random digit is used as an index into AppConfig.SIGN_KEYS, so it must fall within
		// that array's bounds.
		int randomDigit = ReaderUtils.randomDigit();
		address.append(randomDigit);
		address.append("&sessionid=");
		address.append(ReaderUtils.getUserId());
		address.append("&sign=");
		
		//计算签名
		FileDigest fileDigest = new FileDigest();
		// The signed string is the fixed "4", the digit, the user id, the confusion constant and
		// the selected key. For example, digit 7 with user id "u1" hashes "4", "7", "u1", the
		// constant and SIGN_KEYS[7], in that order.
		String temp = Integer.toString(4) + Integer.toString(randomDigit)
			+ ReaderUtils.getUserId() + SESSIONSIGNCONFUSION + AppConfig.SIGN_KEYS[randomDigit];
		
		String signTag = fileDigest.hash(temp);
		address.append(signTag);
		
		address.append("");
		address.append(pageIndex);
		address.append("");
		address.append(pageSize);
		
		// A zero flag omits piti entirely. getPlugInDataOnly passes the module type here, so a PDF
		// request goes out as the center URL with piti=1.
		if (typefacePkgFlag != 0)
			address.append("&piti=" + typefacePkgFlag);
		
		String fullUrl = UrlUtils.completeUrl(address.toString());
		
		return fullUrl;
	}
	
	/**
	 * Shared by getPlugInCenter and getPlugInDataOnly: it downloads the signed URL and keeps the
	 * parse only when the state is 10000. IOExceptions are logged and produce null.
	 */
	private static NdPlugInData getPlugInData(int plugInType, int typefacePkgFlag, int pageIndex, int pageSize) {
		NdPlugInData ndPlugInData = null;
		try {
			InputStream objStream = null;
			
			objStream = DownloadClient.getInstance(HttpMethod.get).openStream(getInterfaceUrl(plugInType, typefacePkgFlag, pageIndex, pageSize));
			
			if (objStream != null) {
				byte[] datas = readBytes(objStream);
				
				ndPlugInData = new NdPlugInData(datas);
				if (ndPlugInData.getResultState() != 10000) {		//返回错误码
					ndPlugInData = null;
				}
			}
		} catch (IOException e) {
			LogUtils.error(e);
		}
		
		return ndPlugInData;
	}
	
	
	/**
	 * 获取单种数据, 目前只处理 PDF, 语音书, 不与首页共用 
	 */
	public static NdPlugInData getPlugInDataOnly(int plugInType) {
		// Only types 1 and 3 are served; any other type returns null without a request.
		NdPlugInData plugInData = null;
		
		switch (plugInType) {
		case 0: break;
		
		case 1:			//PDF
			{
				// Reuses the cache filled from the center response when it is valid. Otherwise it
				// asks the center endpoint with the type as the piti flag, and the result,
				// possibly null, replaces the cache.
				if (!hasSingleData(plugInType)) {
					ndPdfData = getPlugInData(0, plugInType, 1, 10);
				}
				
				plugInData = ndPdfData;
				break;
			}
			
		case 3:			//语音书
			{
				if (!hasSingleData(plugInType)) {
					ndListenData = getPlugInData(0, plugInType, 1, 10);
				}
				
				plugInData = ndListenData;
				break;
			}
			
		default: break;
		}
		
		return plugInData;
	}
	
	
	/**
	 * Uses the same validity test as hasCenterDataTmp on the matching cache: non-null, state
	 * 10000, non-empty list. Types other than 1 and 3 always report false.
	 */
	public static boolean hasSingleData(int plugInType) {
		boolean hasData = false;
		
		switch (plugInType) {
		case 0: break;
		
		case 1:			//PDF
			{
				if (ndPdfData != null 
						&& ndPdfData.getResultState() == 10000
						&& ndPdfData.getDataList() != null
						&& ndPdfData.getDataList().size() > 0) {
					
					hasData = true;
				}
				
				break;
			}
			
		case 3:			//语音书
			{
				if (ndListenData != null 
						&& ndListenData.getResultState() == 10000
						&& ndListenData.getDataList() != null
						&& ndListenData.getDataList().size() > 0) {
					
					hasData = true;
				}
				
				break;
			}
			
		default: break;
		}
		
		return hasData;
	}
	
	
	/** 获取字体列表
	 * @param pageIndex  			页码
	 * @param pageSize				页面大小
	 * @return
	 */
	public static NdPlugInData getTypefaceList(int pageIndex, int pageSize) {
		// Not cached: each call fetches page pageIndex of size pageSize from the typeface address.
		// Any state other than 10000 gives null.
		NdPlugInData ndPlugInData = null;
		try {
			InputStream objStream = null;
			
			objStream = DownloadClient.getInstance(HttpMethod.get).openStream(getInterfaceUrl(2, 0, pageIndex, pageSize));
			
			if (objStream != null) {
				byte[] datas = readBytes(objStream);
				
				ndPlugInData = new NdPlugInData(datas);
				if (ndPlugInData.getResultState() != 10000) {		//返回错误码
					ndPlugInData = null;
				}
			}
		} catch (IOException e) {
			LogUtils.error(e);
		}
		
		return ndPlugInData;
	}
	
	
	
	/** 读取输入流中的全部数据
	 * @param obj  			输入流
	 * @return
	 */
	public static byte[] readBytes(InputStream obj) throws IOException
	{
		// Reads up to 1024 bytes per call until read returns -1, so a 2500-byte body arrives in at
		// least three reads. The stream is left open for the caller.
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while(true)
		{
			int readLength = obj.read(buffer);
			if(readLength==-1)break;
			baout.write(buffer, 0, readLength);
		}
		return baout.toByteArray();
	}
	
	
	
	
	/**
	 * 拼版分享到书城
	 * @param resId { 拼版保存后 ResultMsg 的值}
	 * @param sendTo { 1＝分享到书籍贴, 2＝分享到圈子, 3＝分享到推荐 }
	 * @param contents json格式的字符串, 拼版的分享内容
	 * @return
	 */
	public static NdRequiredData shareToBookShop(String resId, String sendTo, String contents) {
		// The request carries query type 2001, the current session id, resId, the target type,
		// mt=4 and the content. Exceptions are swallowed and return null, and the response state
		// is not checked.
		NdRequiredData ndRequiredData = null;
		
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(AppConfig.URL_SHARE).append("?qt=2001");
			sb.append("&sessionid=").append(SessionManager.getSessionId());
			sb.append("").append(resId);
			sb.append("&type=").append(sendTo);
			sb.append("&mt=").append(4);
			// URLEncoder.encode(String) uses the platform default charset, so non-ASCII content is
			// encoded with that charset.
			sb.append("&content=").append(URLEncoder.encode(contents));
			
			InputStream objStream = DownloadClient.getInstance(HttpMethod.get).openStream(sb.toString());
			if (objStream != null) {
				byte[] datas = NdDataHelper.readBytes(objStream);
				ndRequiredData = new NdRequiredData(datas);
			}
		} catch (Exception e) {
		}
		
		return ndRequiredData;
	}
	
	
	
	
	/**
	 * 根据文件路径取得ReturnMsg.品果鉴定
	 * @param filePath {取得鉴定信息的文件名}
	 * @return
	 */
	public static AppraisalInfo getAppraisedInfo(String filePath) {
		// Returns the locally stored appraisal for this file, or null when none exists, it is
		// older than 14 days, or the database fails.
		AppraisalInfo bookInfo = null;
		AppraisalDatabase appraisalDatabase = new AppraisalDatabase(ApplicationInit.appContext);
		try {
			appraisalDatabase.open();
			
			long fileLen = 0;
			File localFile = new File(filePath);
			// File.length() returns 0 for a missing file. Because the lookup key includes the
			// length, a file whose size has changed no longer matches its stored record.
			fileLen = localFile.length();
			
			bookInfo = appraisalDatabase.findInfo(filePath, fileLen);
			
			if (bookInfo != null) {
				long currentTime = System.currentTimeMillis();
				long lastUpdateTime = bookInfo.appraiseTime;
				if (currentTime - lastUpdateTime > NdDataHelper.OUT_DATE_MILLIS) {
					bookInfo = null;
				}
			}
		} catch (Exception e) {
			LogUtils.debug(e);
		} finally {
			// The database is closed in finally, so the handle is released even when open or
			// findInfo throws.
			appraisalDatabase.close();
		}
		
		return bookInfo;
	}
	
	/**
	 * 品果鉴定接口
	 * @param filePath {鉴定的文件路径}
	 * @param chapterName {鉴定的章节名}
	 * @param chapterContent {鉴定的章节内容}
	 * @return
	 */
	public static NdBookInfoData appraiseBookInfo(String filePath, String chapterName, String chapterContent) {
		NdBookInfoData ndBookInfoData = null;
		// Null or empty arguments become empty strings, so the file name, URL and form steps below
		// never see null.
		if (TextUtils.isEmpty(filePath)) {
			filePath = "";
		}
		if (TextUtils.isEmpty(chapterName)) {
			chapterName = "";
		}
		if (TextUtils.isEmpty(chapterContent)) {
			chapterContent = "";
		}
		
		try {
			//强制从文件中取得本书的名称与长度, 以便在鉴定后存入数据库的时候不用在查找文件
			File localFile = new File(filePath);
			String locBookName = localFile.getName();
			// Only the last extension is removed: "a.b.txt" gives "a.b", and a name without a dot
			// is sent unchanged.
			int dotIndex = locBookName.lastIndexOf('.');
			if (dotIndex != -1) {
				locBookName = locBookName.substring(0, dotIndex);
			}
			// This length is stored with the result and must match what getAppraisedInfo reads
			// later for the cache lookup to hit.
			long fileLen = localFile.length();
			
			StringBuffer address = new StringBuffer(UrlUtils.completeUrl("http://appraisal.example/appraisal/service/AppraiseNovel.aspx"));
			address.append("&bookname=").append( URLEncoder.encode(locBookName) );
			
			DefaultHttpClient defHttpClient = ReaderUtils.newHttpClient();
			HttpPost httpPost = new HttpPost(address.toString());
			
			Map<String, String> httpArgs = new HashMap<String, String>();
			// The values are URL-encoded here before UrlEncodedFormEntity applies its own UTF-8
			// form encoding to them.
			httpArgs.put("chaptername", URLEncoder.encode(chapterName));
			httpArgs.put("chaptercontent", URLEncoder.encode(chapterContent));
			
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// Copies the map into name/value pairs. HashMap gives no ordering guarantee, so the
			// order of the two form fields is unspecified.
			Iterator iterator = httpArgs.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry entry = (Entry)iterator.next();
				formparams.add(new BasicNameValuePair((String)entry.getKey(), (String)entry.getValue()));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(entity);
			HttpResponse httpResponse = defHttpClient.execute(httpPost);
			
			InputStream objStream = httpResponse.getEntity().getContent();
			if (objStream != null) {
				byte[] datas = NdDataHelper.readBytes(objStream);
				ndBookInfoData = new NdBookInfoData(datas);
				
				// A record is saved only for state 10000 with a non-empty book id and name. Its
				// timestamp is now, which starts the 14-day window used by getAppraisedInfo.
				if (ndBookInfoData.resultState == 10000) {
					if (!TextUtils.isEmpty(ndBookInfoData.bookId) && !TextUtils.isEmpty(ndBookInfoData.bookName)) {
						
						AppraisalInfo bookInfo = new AppraisalInfo(filePath, fileLen, ndBookInfoData.bookId, 
								ndBookInfoData.bookName, ndBookInfoData.resType, System.currentTimeMillis());
						
						AppraisalDatabase appraisalDatabase = new AppraisalDatabase(ApplicationInit.appContext);
						// A failed save is only logged; the parsed response is still returned.
						try {
							appraisalDatabase.open();
							appraisalDatabase.save(bookInfo);
						} catch (Exception e) {
							LogUtils.debug(e);
						} finally {
							appraisalDatabase.close();
						}
					}
				}
				
			}
			
		} catch (Exception e) {
			// Any failure in naming, posting or parsing, other than the save, discards the
			// response and returns null.
			ndBookInfoData = null;
		}
		
		return ndBookInfoData;
	}
	
	/**
	 * 获取特殊推送数据
	 * @param pushType 推送类型
	 * @return
	 */
	public static NdPushData getPushData(int pushType) {
		NdPushData ndPushData = null;
		try {
			// Unlike the other signed requests, this sign uses SignHasher and has no leading "4":
			// it covers the digit, user id, confusion constant and selected key.
			int randomDigit = ReaderUtils.randomDigit();
			String sign = SignHasher.hash("" + randomDigit + ReaderUtils.getUserId() + SESSIONSIGNCONFUSION + AppConfig.SIGN_KEYS[randomDigit]);
			
			StringBuffer sb = new StringBuffer(UrlUtils.completeUrl(AppConfig.URL_PUSH));
			sb.append("").append(randomDigit);
			sb.append("").append(pushType);
			sb.append("&sign=").append(sign);
			
			InputStream objStream = null;
			objStream = DownloadClient.getInstance(HttpMethod.get).openStream(sb.toString());
			if (objStream != null) {
				byte[] datas = NdDataHelper.readBytes(objStream);
				ndPushData = new NdPushData(datas);
			}
		} catch(Exception e) {
			LogUtils.debug(e);
		}
		return ndPushData;
	}
	
	
	/**
	 * 获取广告数据
	 * @return
	 */
	public static NdAdData getAdData() {
		// Sends the screen resolution, the platform SDK value and the app version as query
		// parameters. Failures are logged and return null, and no state is checked.
		NdAdData adData = null;
		
		try {
			StringBuffer url = new StringBuffer(AppConfig.URL_AD);
			url.append("");
			url.append("&resolution=" + ApplicationInit.resolution);
			url.append("&fver=" + Build.VERSION.SDK);
			url.append("");
			url.append("&clientver=" + ApplicationInit.appVersion);
			
			InputStream objStream = DownloadClient.getInstance(HttpMethod.get).openStream(url.toString());
			if (objStream != null) {
				byte[] datas = NdDataHelper.readBytes(objStream);
				adData = new NdAdData(datas);
			}
		} catch (Exception e) {
			LogUtils.debug(e);
		}
		
		return adData;
	}
	
	//====================================签到接口================================================
	
	/**
	 * 获取签到数据
	 * @return
	 */
	public static NdSignData getSignData() {
		// The session id is read twice, once for the URL and once for the sign, so both must
		// return the same value for the signature to match.
		StringBuffer sb = new StringBuffer(AppConfig.URL_SIGN);
		sb.append("").append(4);
		sb.append("");
		int randomDigit = ReaderUtils.randomDigit();
		sb.append(randomDigit);
		sb.append("&sessionid=");
		sb.append(SessionManager.getSessionId());		
		sb.append("&sign=");
		
		//计算签名
		FileDigest fileDigest = new FileDigest();
		String temp = Integer.toString(4) + Integer.toString(randomDigit)
			+ SessionManager.getSessionId() + SESSIONSIGNCONFUSION + AppConfig.SIGN_KEYS[randomDigit];
		String signTag = fileDigest.hash(temp); sb.append(signTag);
		
		NdSignData ndSignData = null;
		try {
			InputStream objStream = DownloadClient.getInstance(HttpMethod.get).openStream(sb.toString());
			if (objStream != null) {
				byte[] datas = NdDataHelper.readBytes(objStream);
				ndSignData = new NdSignData(datas);
				
				// Only states 10002 and 10003 are turned into null; every other state, including
				// non-10000 ones, is returned to the caller.
				if (ndSignData.getResultState() == 10002 || ndSignData.getResultState() == 10003) {
					ndSignData = null;
					return null;
				}
			}
		} catch (IOException e) {
			LogUtils.error(e);
		}
		
		return  ndSignData;
	}
	
	public static NdSignDetailData getSignDetailData(boolean isLogin) {
		StringBuffer sb = new StringBuffer(AppConfig.URL_SIGN_DETAIL);
		sb.append("").append(4);
		sb.append("");
		int randomDigit = ReaderUtils.randomDigit();
		sb.append(randomDigit);
		sb.append("&sessionid=");
		// Logged-in users are identified by session id and others by ApplicationInit.mobileKey.
		// The same id goes into both the sessionid parameter and the sign string.
		String id = isLogin ? SessionManager.getSessionId() : ApplicationInit.mobileKey;
		sb.append(id);
		sb.append("&sign=");
		
		//计算签名
		FileDigest fileDigest = new FileDigest();
		String temp = Integer.toString(4) + Integer.toString(randomDigit)
			+ id + SESSIONSIGNCONFUSION + AppConfig.SIGN_KEYS[randomDigit];
		String signTag = fileDigest.hash(temp); sb.append(signTag);
		
		NdSignDetailData ndSignDetailData = null;
		try {
			InputStream objStream = DownloadClient.getInstance(HttpMethod.get).openStream(sb.toString());
			if (objStream != null) {
				byte[] datas = NdDataHelper.readBytes(objStream);
				ndSignDetailData = new NdSignDetailData(datas);
				
				// Stricter than getSignData: anything but 10000 is discarded.
				if (ndSignDetailData.getResultState() != 10000) {
					ndSignDetailData = null;
					return null;
				}
			}
		} catch (IOException e) {
			LogUtils.error(e);
		}
		
		return  ndSignDetailData;
	}
	
	public static long getLastSignTime() {
		// Returns -1 when nothing has been stored yet.
		return ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong(LAST_SIGN_TIME, lastSignTime);
	}
	
	public static void setLastSignTime(long time) {
		SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		editor.putLong(LAST_SIGN_TIME, time);
		// commit writes synchronously on the calling thread, so the new time is visible to the
		// next getLastSignTime call.
		editor.commit();
	}
	
	public static void resetLastSignTime() {
		SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		// Stores -1 rather than removing the key. That value formats to a date around 1970, so
		// needSignIn reports a sign-in as needed.
		editor.putLong(LAST_SIGN_TIME, lastSignTime);
		editor.commit();
	}
	
	/**
	 * 是否需要签到: 强制签到时总是需要, 否则今天已签到过则不需要
	 */
	public static boolean needSignIn() {
		boolean needSign = true;
		// When forced sign-in is off, the answer depends only on whether now and the last sign
		// time format to the same yyyy/MM/dd string in the default time zone. For example, 23:59
		// yesterday and 00:01 today differ, so a sign-in is needed.
		if (!DeveloperConfig.getInstance().isForceSignIn()) {
			Date now = new Date(System.currentTimeMillis());
			Date lastSign = new Date(getLastSignTime());
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			if (format.format(now).equals(format.format(lastSign))) {
				needSign = false;
			}
		}
		return needSign;
	}
	//================================================================================
	
	
	/**
	 * 获取购买数据
	 * @param bookId	资源ID
	 */
	public static NdPurchaseData getPurchaseData(String bookId) {
		NdPurchaseData ndPurchaseData = null;
		// Built with the same signed session prefix as getSignData. The fixed pi=1 and ps=10
		// follow, and bookId is appended without encoding.
		StringBuffer sb = new StringBuffer(AppConfig.URL_PURCHASE);
		sb.append("").append(4);

		sb.append("");
		int randomDigit = ReaderUtils.randomDigit();
		sb.append(randomDigit);
		sb.append("&sessionid=");
		sb.append(SessionManager.getSessionId());		
		sb.append("&sign=");
		
		//计算签名
		FileDigest fileDigest = new FileDigest();
		String temp = Integer.toString(4) + Integer.toString(randomDigit)
				+ SessionManager.getSessionId() + SESSIONSIGNCONFUSION + AppConfig.SIGN_KEYS[randomDigit];
		
		String signTag = fileDigest.hash(temp); sb.append(signTag);
		
		sb.append("&pi=1");
		sb.append("&ps=10");
		sb.append("&itemid=").append(bookId);
		
		try {
			InputStream objStream = DownloadClient.getInstance(HttpMethod.get).openStream(sb.toString());
			if (objStream != null) {
				byte[] datas = NdDataHelper.readBytes(objStream);
				ndPurchaseData = new NdPurchaseData(datas);
				
				// Any state other than 10000 turns the result into null; an IO failure is logged
				// and also returns null.
				if (ndPurchaseData.getResultState() != 10000) {		//非正常返回, 则置为null
					ndPurchaseData = null;
				}
			}
		} catch (IOException e) {
			LogUtils.error(e);
		}
		
		return  ndPurchaseData;
	}
	
	
	/**
	 * 根据样式创建对应的表单, 数据校验通过时才填充字段
	 */
	public static FormEntity.StyleForm createStyleForm(NdDataConst.FormStyle style, List list) {
		// A null style, or a style without a case here, returns null.
		FormEntity.StyleForm form = null;
		if (style != null) {
			switch (style) {
			case WIN_AD:
				{
					FormEntity.StyleForm1 form1 = new FormEntity.StyleForm1();
					// When checkDataSize rejects the list, the form is still returned with its
					// fields left unset. Callers therefore get an object for every listed style,
					// and must not assume its fields were filled.
					if (form1.checkDataSize(list)) {
						form1.title = (String) list.get(0);
						form1.img = (String) list.get(1);
						form1.href = (String) list.get(2);
						// Numeric and boolean columns are converted with BaseNdData's parse
						// helpers; the other columns are cast directly to String.
						form1.timer = BaseNdData.parseLong((String) list.get(3));
						form1.canNotChange = BaseNdData.parseBoolean((String) list.get(4));
						form1.id = (String) list.get(5);
					}
					form = form1;
					break;
				}
			case TOP_IMG:
				{
					FormEntity.StyleForm2 form1 = new FormEntity.StyleForm2();
					if (form1.checkDataSize(list)) {
						form1.title = (String) list.get(0);
						form1.img = (String) list.get(1);
						form1.href = (String) list.get(2);
						form1.id = (String) list.get(3);
					}
					form = form1;
					break;
				}
			case TOP_TXT:
				{
					FormEntity.StyleForm3 form1 = new FormEntity.StyleForm3();
					if (form1.checkDataSize(list)) {
						form1.leftIcon = (String) list.get(0);
						form1.left = (String) list.get(1);
						form1.leftHref = (String) list.get(2);
						form1.rightIcon = (String) list.get(3);
						form1.right = (String) list.get(4);
						form1.rightHref = (String) list.get(5);
						form1.hasSort = BaseNdData.parseBoolean((String) list.get(6));
						form1.id = (String) list.get(7);
					}
					form = form1;
					break;
				}
			case WIN_MIX:
				{
					FormEntity.StyleForm4 form1 = new FormEntity.StyleForm4();
					if (form1.checkDataSize(list)) {
						form1.img = (String) list.get(0);
						form1.title = (String) list.get(1);
						form1.subTitleIcon = (String) list.get(2);
						form1.subTitle = (String) list.get(3);
						form1.introduce = (String) list.get(4);
						form1.updateInfo = (String) list.get(5);
						form1.star = (String) list.get(6);
						form1.statInfo = (String) list.get(7);
						form1.rightIcon = (String) list.get(8);
						form1.rightInfo = (String) list.get(9);
						form1.rightAction = (String) list.get(10);
						form1.href = (String) list.get(11);
						form1.id = (String) list.get(12);
					}
					form = form1;
					break;
				}
			case WIN_MESSAGE:
				{
					FormEntity.StyleForm5 form1 = new FormEntity.StyleForm5();
					if (form1.checkDataSize(list)) {
						form1.title = (String) list.get(0);
						form1.subTitle = (String) list.get(1);
						form1.introduce = (String) list.get(2);
						form1.innerHtml = (String) list.get(3);
						form1.maxRows = BaseNdData.parseInt((String) list.get(4));
						form1.id = (String) list.get(5);
					}
					form = form1;
					break;
				}
			case WIDGET_PAGE:
				{
					FormEntity.StyleForm6 form1 = new FormEntity.StyleForm6();
					if (form1.checkDataSize(list)) {
						form1.upButton = (String) list.get(0);
						form1.centerButton = (String) list.get(1);
						form1.centerButtonAction = (String) list.get(2);
						form1.downButton = (String) list.get(3);
						form1.id = (String) list.get(4);
					}
					form = form1;
					break;
				}
			case OPT_WIDGET_BUTTON:
				{
					FormEntity.StyleForm7 form1 = new FormEntity.StyleForm7();
					if (form1.checkDataSize(list)) {
						// The first column selects the mock type through
						// NdDataConst.MockType.toMockType rather than being kept as text.
						form1.mockType = NdDataConst.MockType.toMockType((String) list.get(0));
						form1.caption = (String) list.get(1);
						form1.img = (String) list.get(2);
						form1.href = (String) list.get(3);
						form1.id = (String) list.get(4);
					}
					form = form1;
					break;
				}
			case DETAIL_WEB:
				{
					FormEntity.StyleForm8 form1 = new FormEntity.StyleForm8();
					if (form1.checkDataSize(list)) {
						// DETAIL_WEB reads seventeen columns, 0 through 16, and the id sits at
						// index 15, not last. Column order must match the server's order exactly.
						form1.resId = (String) list.get(0);
						form1.resType = (String) list.get(1);
						form1.oldPandaResType = (String) list.get(2);
						form1.img = (String) list.get(3);
						form1.title = (String) list.get(4);
						form1.priceIcon = (String) list.get(5);
						form1.star = (String) list.get(6);
						form1.hasCollect = BaseNdData.parseBoolean((String) list.get(7));
						form1.flowerNum = BaseNdData.parseInt((String) list.get(8));
						form1.eggNum = BaseNdData.parseInt((String) list.get(9));
						form1.collectAction = (String) list.get(10);
						form1.shareBookUrl = (String) list.get(11);
						form1.bookOtherInfo = (String) list.get(12);
						form1.hasFlower = BaseNdData.parseBoolean((String) list.get(13));
						form1.hasEgg = BaseNdData.parseBoolean((String) list.get(14));
						form1.id = (String) list.get(15);
						form1.titleMessage = (String) list.get(16);
					}
					form = form1;
					break;
				}
			case COMMENT:
				{
					// COMMENT is the widest layout, reading indexes 0 through 20 in a fixed order.
					FormEntity.StyleForm9 form1 = new FormEntity.StyleForm9();
					if (form1.checkDataSize(list)) {
						form1.img = (String) list.get(0);
						form1.bookHref = (String) list.get(1);
						form1.userName = (String) list.get(2);
						form1.userNameHref = (String) list.get(3);
						form1.subTitle = (String) list.get(4);
						form1.commentTitle = (String) list.get(5);
						form1.content = (String) list.get(6);
						form1.statInfo = (String) list.get(7);
						form1.score = BaseNdData.parseInt((String) list.get(8));
						form1.upCount = BaseNdData.parseInt((String) list.get(9));
						form1.msgCount = BaseNdData.parseInt((String) list.get(10));
						form1.rewardCoin = BaseNdData.parseInt((String) list.get(11));
						form1.isClub = BaseNdData.parseBoolean((String) list.get(12));
						form1.isUp = BaseNdData.parseBoolean((String) list.get(13));
						form1.href = (String) list.get(14);
						form1.replyHref = (String) list.get(15);
						form1.maxRows = BaseNdData.parseInt((String) list.get(16));
						form1.isCommentDetail = BaseNdData.parseBoolean((String) list.get(17));
						form1.hasUpVote = BaseNdData.parseBoolean((String) list.get(18));
						form1.commentId = (String) list.get(19);
						form1.id = (String) list.get(20);
					}
					form = form1;
					break;
				}
			case DETAIL_HERO:
				{
					FormEntity.StyleForm10 form1 = new FormEntity.StyleForm10();
					if (form1.checkDataSize(list)) {
						form1.img = (String) list.get(0);
						form1.heroStarImg = (String) list.get(1);
						form1.heroLevelImg = (String) list.get(2);
						form1.heroStar = BaseNdData.parseInt((String) list.get(3));
						form1.userAccount = (String) list.get(4);
						form1.statInfo = (String) list.get(5);
						form1.rightInfo = (String) list.get(6);
						form1.heroAreaType = NdDataConst.HeroAreaType.toHeroAreaType((String) list.get(7));
						form1.id = (String) list.get(8);
						form1.userNameHref = (String) list.get(9);
					}
					form = form1;
					break;
				}
			case DETAIL_HASTEN:
				{
					FormEntity.StyleForm11 form1 = new FormEntity.StyleForm11();
					if (form1.checkDataSize(list)) {
						// DETAIL_HASTEN keeps only the id in column 0.
						form1.id = (String) list.get(0);
					}
					form = form1;
					break;
				}
			case SIGN_IN:
				{
					FormEntity.StyleForm12 form1 = new FormEntity.StyleForm12();
					if (form1.checkDataSize(list)) {
						form1.id = (String) list.get(0);
						form1.userRewardMessageInfo = (String) list.get(1);
						form1.userRewardButtonCaption = (String) list.get(2);
						form1.userRewardActionUrl = (String) list.get(3);
					}
					form = form1;
					break;
				}
			case LINEAR_SCROLLING:
				{
					FormEntity.StyleForm13 form1 = new FormEntity.StyleForm13();
					if (form1.checkDataSize(list)) {
						form1.id = (String) list.get(0);
						form1.leftIcon = (String) list.get(1);
						form1.left = (String) list.get(2);
						form1.leftHref = (String) list.get(3);
						form1.rightIcon = (String) list.get(4);
						form1.right = (String) list.get(5);
						form1.rightHref = (String) list.get(6);
						form1.hasSort = BaseNdData.parseBoolean((String) list.get(7));
						form1.animateTimer = BaseNdData.parseInt((String) list.get(8));
						form1.animateOneScreenTimer = BaseNdData.parseInt((String) list.get(9));
						// The last column is converted through
						// NdDataConst.AnimateType.toAnimateType; the two timer columns before it
						// are parsed as ints.
						form1.animateType = NdDataConst.AnimateType.toAnimateType((String) list.get(10));
					}
					form = form1;
					break;
				}
			case WIN_EDIT:
				{
					FormEntity.StyleForm14 form1 = new FormEntity.StyleForm14();
					if (form1.checkDataSize(list)) {
						form1.id = (String) list.get(0);
						form1.title = (String) list.get(1);
						form1.content = (String) list.get(2);
						form1.href = (String) list.get(3);
						// maxLength is taken from column 4 and minLength from column 5, in that
						// order.
						form1.maxLength = BaseNdData.parseInt((String) list.get(4));
						form1.minLength = BaseNdData.parseInt((String) list.get(5));
					}
					form = form1;
					break;
				}
			default:
				break;
			}
		}
		return form;
	}

}
