/*
 * Downloads an XML push feed in the background and reads the first item's id, type, version,
 * title, description, link and icon. In onPostExecute it posts a notification only when the id or
 * version differs from the values stored last time. The parse results live in fields that
 * doInBackground fills and onPostExecute reads, so one instance serves one run. Posting also needs
 * a non-empty link; a tap opens a dialog activity in the package that getPackageId works out from
 * the root path.
 */
package com.nd.android.pandareader.home;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.nd.android.pandareader.AdaptConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PushInfoTask extends AsyncTask  {

	private int pushId = 0;
	private int pushType = 0;
	/**
	 * Starts at Float.MIN_VALUE, which differs from the stored default of 0, so a feed whose ver
	 * fails to parse still counts as changed on the first run.
	 */
	private float pushVersion = Float.MIN_VALUE;
	private boolean pushMessageEnabled = false;
	private String title = "";
	private String description = "";
	private String url = "";
	private String iconUrl = "";
	/**
	 * Bundled icon used as the status bar icon and as the fallback image when no remote icon
	 * loads.
	 */
	private int iconRes = R.drawable.push_icon;
	private Context context;
	
	public PushInfoTask(Context context) {
		this.context = context;
	}
	
    /**
     * Appends whatever follows the first "/91PandaReader" in the root path to the base package
     * name: a root of /sdcard/91PandaReaderHD gives com.nd.android.pandareaderHD, while
     * /sdcard/91PandaReader or an empty path leaves the base unchanged.
     */
    public static String getPackageId()  
    {  
            String packId = "com.nd.android.pandareader";  
                
            String rootPath = AdaptConfig.getInstance().getRootPath();  
                
            if(!TextUtils.isEmpty(rootPath) && rootPath.contains("/91PandaReader"))  
            {  
                    packId += rootPath.substring(rootPath.indexOf("/91PandaReader") + "/91PandaReader".length());  
            }  
            LogUtils.error("packId="+packId);  
            return packId;  
    }  
      
	private boolean fetchPushInfo() {
		// Holds the id and version of the last push shown, used below to skip repeats.
		SharedPreferences preference
			= ApplicationInit.appContext.getSharedPreferences("PushInfo", Activity.MODE_PRIVATE);

		// 下载推送信息（XML 格式）
		DownloadClient client
		 = DownloadClient.getClient(HttpMethod.get);
		
		Document document
			 = client.readDocument(UrlUtils.buildUrl(AppConfig.pushAppUrl));
		
		if (document != null) {
			
			// 读取 XML 信息
			
			Element root = (Element) document.getElementsByTagName("code").item(0);
			// A document with no "code" element makes root null here, and then no items are
			// read.
			NodeList result = root == null ? null : root.getChildNodes();
			
			// Items are read only when the first child of the code element trims to "0".
			if (result != null && result.getLength() > 0
					&& "0".equals(result.item(0).getNodeValue().trim())) {
				
				NodeList items = document.getElementsByTagName("item");
				
				if (items != null && items.getLength() > 0) {
					
					int i = 0;
					
					// With i fixed at 0 this block runs once, so only the first item element is
					// read.
					if (i <= 0) {
						Node nodeItem = items.item(i);
						
						if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {						
							Element info = (Element) nodeItem;
							
							// id
							try {
								// Each field is parsed in its own try block, so a missing or
								// malformed element is logged and leaves that field at its initial
								// value while the rest still load.
								pushId = Integer.parseInt(((Element) info.getElementsByTagName("id")
										.item(0)).getChildNodes().item(0).getNodeValue().trim());
							} catch (Exception e) {
								LogUtils.error(e);
							}
							
							// type
							try {
								pushType = Integer.parseInt(((Element) info.getElementsByTagName("type")
										.item(0)).getChildNodes().item(0).getNodeValue().trim());
							} catch (Exception e) {
								LogUtils.error(e);
							}
							
							// ver
							try {
							    pushVersion = Float.parseFloat(((Element) info.getElementsByTagName("ver")
							    		.item(0)).getChildNodes().item(0).getNodeValue().trim());
							} catch (Exception e) {
								LogUtils.error(e);
							}
							
							// 推送消息的开启与关闭
							try {
								// Only 0 and 1 change the flag; any other number leaves it as it
								// was.
								switch (Integer.parseInt(((Element) info.getElementsByTagName("pushMessage")
										.item(0)).getChildNodes().item(0).getNodeValue().trim())) {
								case 0:
									pushMessageEnabled = false;
									break;
								case 1:
								    pushMessageEnabled = true;
									break;
								}
							} catch (Exception e) {
								LogUtils.error(e);
							}
							
							// title
							try {
								title = ((Element) info.getElementsByTagName("title")
										.item(0)).getChildNodes().item(0).getNodeValue().trim();
							} catch (Exception e) {
								LogUtils.error(e);
							}

							// des
							try {
							    description = ((Element) info.getElementsByTagName("des")
							    		.item(0)).getChildNodes().item(0).getNodeValue().trim();
							} catch (Exception e) {
								LogUtils.error(e);
							}
							
							// url
							try {
								NodeList urls = ((Element) info
										.getElementsByTagName("url").item(0)).getChildNodes();
								// The url element may be empty; url then keeps its initial empty
								// value, and no notification is posted later.
								if (urls.item(0) != null
										&& urls.item(0).getNodeValue() != null) {
									url = urls.item(0).getNodeValue().trim();
								}
							} catch (Exception e) {
								LogUtils.error(e);
							}
							
							// icon
							try {
								NodeList iconNodes = info.getElementsByTagName("icon");
								if (iconNodes != null) {
									Element iconElement = (Element) iconNodes.item(0);
						            if (iconElement != null) {
						            	NodeList urls = iconElement.getChildNodes();
						                if (urls != null && urls.item(0) != null
						                		&& urls.item(0).getNodeValue() != null) {
											iconUrl = urls.item(0).getNodeValue().trim();
						                }
						            }
								}
							} catch (Exception e) {
								LogUtils.error(e);
							}
							
						}
					}
					
                    int lastId = preference.getInt("push_id", 0);
                    float lastVersion = preference.getFloat("push_ver", 0);
                    
                    // Worked case: with nothing stored, lastId and lastVersion read 0; a feed with
                    // id 7 and ver 1.5 differs, so both values are saved and true is returned,
                    // while the same feed on the next run returns false.
                    if (lastId != pushId || lastVersion != pushVersion) {
                    	preference.edit().putInt("push_id", pushId).commit();
                    	preference.edit().putFloat("push_ver", pushVersion).commit();
                    	return true;
                    }
                    
				}
			}
		}

		return false;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return this.fetchPushInfo();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		boolean success = (Boolean) result;
		super.onPostExecute(success);
		
		if (success) {
			NotificationManager nm = (NotificationManager) context  
		    	.getSystemService( Activity.NOTIFICATION_SERVICE);
			// Any earlier notification with this push's id (5555 plus pushId) is removed before
			// the new one is built.
			nm.cancel(5555 + pushId);
			
			// 构造通知类
	    	Notification notification = new Notification();
	    	
	    	// 图标
	    	notification.icon = iconRes;
	    	
	    	// ticker
	    	notification.tickerText = title;

	    	// flags
	    	notification.flags = Notification.FLAG_AUTO_CANCEL;
						
			// 展示的 View
			RemoteViews remoteView = new RemoteViews(
					context.getPackageName(),
					R.layout.app_notification_layout);
			
			Bitmap bitmap = null;
			
            // A remote icon is fetched only when the feed named one; if nothing loads, the bundled
            // icon fills the image view.
            if (!TextUtils.isEmpty(iconUrl)) {
            	DrawableCache iconCache = new DrawableCache(); 
                Drawable base_icon = iconCache.fetchDrawable(null, iconUrl, 0); 
                if (base_icon != null) {
                	bitmap = ((BitmapDrawable) base_icon).getBitmap();
                }
            }
            
            if (bitmap != null) {
    			remoteView.setImageViewBitmap(R.id.image, bitmap);
            } else {
    			remoteView.setImageViewResource(R.id.image, iconRes);
            }
			remoteView.setTextViewText(R.id.title, title);
			remoteView.setTextViewText(R.id.descript, description);
				
			notification.contentView = remoteView;
            
			// Without a link the notification is built but never shown.
			if (!TextUtils.isEmpty(url)) {
	            Intent appIntent = new Intent();  
	            appIntent.addCategory("android.intent.category.LAUNCHER");
	            // The target component sits in the package from getPackageId, which may differ
	            // from this app's own package name.
	            appIntent.setComponent(new ComponentName(getPackageId(), "com.nd.android.pandareader.common.PushAppDialogActivity"));  
	            
	            appIntent.putExtra("dialogContent", description);
	            appIntent.putExtra("PushItemType", pushType);
	            appIntent.putExtra("PushItemTitle", title);
	            appIntent.putExtra("lastVersionUrl", url);  
	            appIntent.setFlags(65536);
	    		// 把启动Intent放置到通知中
	            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, appIntent, 134217728);
	            notification.contentIntent = contentIntent;
		        // Posting under 5555 plus pushId lets pushes with different ids stand side by
		        // side, while a repeat of the same id replaces the old one.
		        nm.notify(5555 + pushId, notification);
			}			
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
