/*
 * Checks the push server for a changed version and, when one is found, queues a push message and
 * may open a dialog for it. run first validates the push-check document and saves any refresh hour
 * it carries. It then compares the ver of the item with id 3 against the value stored in the
 * "PushInfo" preferences. When they differ, run downloads the push-items document, turns its first
 * item into a PushItem in the static pendingUpdates list, and saves the new ver. Finally it starts
 * ZineDialogActivity for that item, unless the item is type 2 and the installed app is already at
 * least that version.
 */
package com.nd.android.pandareader.zone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.ZineDialogActivity;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VersionCheckThread extends Thread
{
	/**
	 * Shared by all instances and cleared at the start of each active run, so it holds at most the
	 * one item parsed by the latest run.
	 */
	public static ArrayList pendingUpdates = new ArrayList();
	private Document document;
	
	/**
	 * With no document, run downloads the push-check document itself.
	 */
	public VersionCheckThread()
	{
		
	}
	
	/**
	 * Reuses a document that has already been downloaded and saves the first request.
	 */
	public VersionCheckThread(Document document)
	{
		this.document = document;
	}

	public static boolean isUpdateNeeded()
	{
		// True only when auto-update is off, the guide flag is set and the network is reachable.
		return !ApplicationInit.autoUpdate && ApplicationInit.guideEnabled && ReaderUtils.isNetworkAvailable(ApplicationInit.appContext);
	}

    @Override
    public final void run()
    {
        // Thread.run does nothing here, because no Runnable was passed to the superclass.
        super.run();
        
        LogUtils.debug();
        
        // The flag is cleared right away, so a later start does nothing until something sets it
        // true again.
        if (ApplicationInit.guideEnabled)
        {
        	ApplicationInit.guideEnabled = false;
        	
            pendingUpdates.clear();
            
            SharedPreferences sharedPreferences = ApplicationInit.appContext.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
            
            try
            {
            	if (document == null)
            	{
            		document = DownloadClient.create(HttpMethod.get).readDocument(UrlUtils.buildUrl(AppConfig.URL_PUSH_CHECK));
            	}
            	
                if (document == null)
                {
                    return;
                }
                
    			// The first "code" element must hold the text "0". If it has no child text, run
    			// stops. If there is no code element at all, the resulting exception reaches the
    			// outer catch and no dialog is shown, since pendingUpdates was just cleared.
    			Element rootElement = (Element)document.getElementsByTagName("code").item(0);
    			NodeList childNodes = rootElement.getChildNodes();
    			if (childNodes != null && childNodes.getLength() > 0) 
    			{
    				if (!"0".equals(childNodes.item(0).getNodeValue().trim()))
    				{
    					return;
    				}
    			}
    			else
    			{
    				return;
    			}
    			
            	try
            	{
        			Node data = document.getElementsByTagName("data").item(0);
        			// Node type 1 is an element node. An hour of "6" stores UpdateHour 6 together
        			// with the current time. A non-numeric hour fails in parseInt before either
        			// value is written, and this inner catch lets the run continue.
        			if(data.getNodeType() == 1)
        			{
        				Element dataElement = (Element) data;
    					if((dataElement.getAttribute("hour")!=null)&&(!dataElement.getAttribute("hour").trim().equals("")))
    					{
           					sharedPreferences.edit().putInt("UpdateHour", Integer.parseInt(dataElement.getAttribute("hour").trim())).commit();
           					sharedPreferences.edit().putLong("lastUpdateTime", System.currentTimeMillis()).commit();
        				}
        			}
            	} 
            	catch (Exception e) 
            	{
        			LogUtils.error(e);           		
            	}
            	
            	String ver = "";
            	String newVer = "";
            	// The stored default is "", so on a first run any id 3 item with a ver counts as a
            	// change.
            	ver = sharedPreferences.getString("ver", "");
            	LogUtils.debug("ver=" + ver);
            	// 没有id为3的项时视为版本未变
            	newVer = ver;
    			NodeList items = document.getElementsByTagName("item");
    			if(items!=null && items.getLength()>0)
    			{
    				// Stops at the first item whose id text is "3" and takes its ver. An item
    				// without an id child throws, which aborts the run through the outer catch.
    				for(int i = 0; i < items.getLength(); i++)
    				{
    					Node item = items.item(i);
    					if(item.getNodeType()==1)
    					{
    						Element itemElement = (Element) item;
    						
    						NodeList id = itemElement.getElementsByTagName("id");
							String id_s = ((Element)id.item(0)).getChildNodes().item(0).getNodeValue().trim();
    						if ("3".equals(id_s))
    						{
    							NodeList id_ver = itemElement.getElementsByTagName("ver");
    							
    							newVer = ((Element)id_ver.item(0)).getChildNodes().item(0).getNodeValue().trim();
    							LogUtils.debug("newVer=" + newVer);
    			                break;
    						}
				            
    					}
    					
    				}
    			}
    			
    			// Equal versions leave pendingUpdates empty, so no second fetch is made and no
    			// dialog appears.
    			if(!ver.equals(newVer))
    			{
    				ver = newVer;
    				
			        document = null;
			        document = DownloadClient.create(HttpMethod.get).readDocument(UrlUtils.buildUrl(AppConfig.URL_PUSH_ITEMS));
			        
	                // A failed second fetch or a non-"0" code returns before ver is saved, so the
	                // next run retries the fetch.
	                if (document == null)
	                {
	                    return;
	                }

	    			Element rootElement2 = (Element)document.getElementsByTagName("code").item(0);
	    			NodeList childNodes2 = rootElement2.getChildNodes();
	    			if (childNodes2 != null && childNodes2.getLength() > 0) 
	    			{
	    				if (!"0".equals(childNodes2.item(0).getNodeValue().trim()))
	    				{
	    					return;
	    				}
	    			}
	    			else
	    			{
	    				return;
	    			}
	    			
        			items = document.getElementsByTagName("item");
        			if(items!=null && items.getLength()>0)
        			{
        				// 只处理第一项
        				for(int i = 0; i < 1; i++)
        				{
        				    int id = 0;
        				    int type = 0;
        				    float version = Float.MIN_VALUE;
        				    boolean pushMessage = false;
        				    String title = "";
        				    String des = "";
        				    String url = "";
        				    
        					Node item = items.item(i);
        					if(item.getNodeType()==1)
        					{
        						Element itemElement = (Element) item;
        						NodeList id_c = itemElement.getElementsByTagName("id");
    				            try 
    				            {
    				            	id = Integer.parseInt(((Element)id_c.item(0)).getChildNodes().item(0).getNodeValue().trim());
    	                        } 
    				            catch (Exception e) 
    	                        {
                                    LogUtils.error(e);
                                }
    				            
        						NodeList id_type = itemElement.getElementsByTagName("type");
    				            try 
    				            {
    				            	type = Integer.parseInt(((Element)id_type.item(0)).getChildNodes().item(0).getNodeValue().trim());
    	                        } 
    				            catch (Exception e) 
    	                        {
                                    LogUtils.error(e);
                                }

        						NodeList id_ver = itemElement.getElementsByTagName("ver");
    				            try 
    				            {
    				            	version = Float.parseFloat(((Element)id_ver.item(0)).getChildNodes().item(0).getNodeValue().trim());
    	                        } 
    				            catch (Exception e) 
    	                        {
                                    LogUtils.error(e);
                                }
    				            
        						NodeList id_pushMessage = itemElement.getElementsByTagName("pushMessage");
    				            try 
    				            {
    				            	// Only the value 1 enables pushMessage; any other integer
    				            	// disables it.
    				            	switch(Integer.parseInt(((Element)id_pushMessage.item(0)).getChildNodes().item(0).getNodeValue().trim()))
    				            	{
                                        case 1:
                                        	pushMessage = true;
                                        	break;	
                                    
                                        default:
                                        	pushMessage = false;
                                    }
    	                        } 
    				            catch (Exception e) 
    	                        {
                                    LogUtils.error(e);
                                }

        						NodeList id_title = itemElement.getElementsByTagName("title");
    				            try 
    				            {
    				            	title = ((Element)id_title.item(0)).getChildNodes().item(0).getNodeValue().trim();
    	                        } 
    				            catch (Exception e) 
    	                        {
                                    LogUtils.error(e);
                                }

        						NodeList id_des = itemElement.getElementsByTagName("des");
    				            try 
    				            {
    				            	des = ((Element)id_des.item(0)).getChildNodes().item(0).getNodeValue().trim();
    	                        } 
    				            catch (Exception e) 
    	                        {
                                    LogUtils.error(e);
                                }

        						NodeList id_url = itemElement.getElementsByTagName("url");
    				            try 
    				            {
    				            	// An empty url element, with no child text, gives "".
    				            	if(((Element)id_url.item(0)).getChildNodes().item(0)!=null && ((Element)id_url.item(0)).getChildNodes().item(0).getNodeValue()!=null)
        				        	    url = ((Element)id_url.item(0)).getChildNodes().item(0).getNodeValue().trim();
    				            	else
    				            		url = "";
    	                        } 
    				            catch (Exception e) 
    	                        {
                                    LogUtils.error(e);
                                }
    				            
    							pendingUpdates.add(new PushItem(id, type, version, pushMessage, title, des, url));
        					}
        					
        				}
        			}
    				
    				//update sharedPreferences
    				sharedPreferences.edit().putString("ver", ver).commit();
    			}
            } 
            catch (Exception e) 
            {
                LogUtils.error(e);
            }
            
            if(pendingUpdates!=null && pendingUpdates.size()>0)
            {
                LogUtils.debug();
                
                boolean showDialog = true;
            	//类型为2时检测版本，如果当前已经是最新版本，则不弹框提示。
            	if(((PushItem)pendingUpdates.get(0)).getType()==2)
            	{
    				float curVer = Float.MIN_VALUE;
            		try 
            		{
						curVer = Float.parseFloat(ApplicationInit.appContext.getPackageManager().getPackageInfo(ApplicationInit.appContext.getPackageName(), 0).versionName);
						LogUtils.debug("curVer=" + curVer);
					}
            		catch (NumberFormatException e) 
            		{
						e.printStackTrace();
					} 
            		catch (PackageManager.NameNotFoundException e) 
            		{
						e.printStackTrace();
					}
					
            		LogUtils.debug("newVer=" + ((PushItem)pendingUpdates.get(0)).getVersion());
            		if(curVer>=((PushItem)pendingUpdates.get(0)).getVersion())
            		{
            			showDialog = false;
            		}
            		else
            		{
            			showDialog = true;
            		}
            	}
                
                if(showDialog)
                {
    				// Passes the first item's id, content and url to the dialog activity.
    				Intent intent = new Intent(ApplicationInit.appContext, ZineDialogActivity.class);
    				intent.putExtra("PushItemId", ((PushItem)pendingUpdates.get(0)).getId());
    				intent.putExtra("dialogContent", ((PushItem)pendingUpdates.get(0)).getContent());
    				intent.putExtra("lastVersionUrl", ((PushItem)pendingUpdates.get(0)).getUrl());
    				// Needed to start an activity from the application context.
    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				ApplicationInit.appContext.startActivity(intent);
                }

            }
        }
    }
}
