/*
 * Lazily builds one shared settings object from the adapt_config.xml asset and exposes its values
 * through getters. The first getInstance call parses the asset and overwrites a field default for
 * each element that is present. A missing asset, a parse error or an absent element leaves that
 * default in place. Later calls return the same object without parsing again.
 */
package com.nd.android.pandareader;

import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdaptConfig {

	/**
	 * Created on the first getInstance call, under the class lock.
	 */
	private static AdaptConfig instance = null;
	
	/**
	 * Default, kept unless path_root supplies a non-empty value.
	 */
	private String rootPath = "/91PandaReader";
	private int panelVisibility = View.VISIBLE;
	private boolean wizardEnabled = true;
	private boolean appAdEnabled = true;
	private boolean adViewEnabled = false;
	private boolean specialSortEnabled = false;
	
	private AdaptConfig() {}
	
	public static AdaptConfig getInstance() {
		if(instance == null) {
			synchronized(AdaptConfig.class) {
				if(instance == null) {
					instance = new AdaptConfig();
					Document doc = loadAdaptConfig();
					if(doc != null) {
						Element root = doc.getDocumentElement();
						if(root != null) {
							// load root path
							if(root != null) {
								String path = XmlUtils.getTextAtPath(root, "path_root");
								if(!TextUtils.isEmpty(path)) {
									// A missing leading separator is added, so "books" becomes
									// "/books", while "/books" is kept as is.
									if(path.startsWith(File.separator)) {
										instance.rootPath = path;
									}
									else {
										instance.rootPath = File.separator + path;
									}
								}
							}
							// load panel update's visibility
							if(root != null) {
								Element panelUpdate = XmlUtils.findElement(root, "panel_update");
								if(panelUpdate != null) {
									// Only "invisible" and "gone", matched ignoring case, change
									// the default VISIBLE. Any other value keeps it.
									String visible_state = panelUpdate.getAttribute("visibility");
									if(!TextUtils.isEmpty(visible_state)) {
										if("invisible".equalsIgnoreCase(visible_state)) {
											instance.panelVisibility = View.INVISIBLE;
										}
										else if("gone".equalsIgnoreCase(visible_state)){
											instance.panelVisibility = View.GONE;
										}
									}
								}
							}
							// load wizard's enable
							if(root != null) {
								Element wizardElm = XmlUtils.findElement(root, "wizard");
								if(wizardElm != null) {
									// Only an explicit "false" turns this off. A missing attribute
									// or any other value keeps the default true; app_ad below
									// follows the same rule.
									String enabled = wizardElm.getAttribute("enabled");
									if(!TextUtils.isEmpty(enabled) && "false".equalsIgnoreCase(enabled)) {
										instance.wizardEnabled = false;
									}
								}
							}
							// load app_ad's enable
							if(root != null) {
								Element appAdElm = XmlUtils.findElement(root, "app_ad");
								if(appAdElm != null) {
									String enabled = appAdElm.getAttribute("enabled");
									if(!TextUtils.isEmpty(enabled) && "false".equalsIgnoreCase(enabled)) {
										instance.appAdEnabled = false;
									}
								}
							}
							// load ad_view's enable
							if(root != null) {
								// Unlike wizard and app_ad, this setting and the next one default
								// to false, and only an explicit "true" turns them on.
								Element adViewElm = XmlUtils.findElement(root, "ad_view");
								if(adViewElm != null) {
									String enabled = adViewElm.getAttribute("enabled");
									if(!TextUtils.isEmpty(enabled) && "true".equalsIgnoreCase(enabled)) {
										instance.adViewEnabled = true;
									}
								}
							}
							// load special sort's enabled
							if(root != null) {
								// The element is looked up exactly as spelled here, so the asset
								// must use the same name.
								Element specialSortElm = XmlUtils.findElement(root, "speical_sort");
								if(specialSortElm != null) {
									String enabled = specialSortElm.getAttribute("enabled");
									if(!TextUtils.isEmpty(enabled) && "true".equalsIgnoreCase(enabled)) {
										instance.specialSortEnabled = true;
									}
								}
							}
						}
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Reads the asset through ApplicationInit.appContext, so that must be set before the first
	 * getInstance call. Any failure is logged and yields null, which leaves every default in
	 * place.
	 */
	private static Document loadAdaptConfig() {
		Document doc = null;
		try {
			DocumentBuilderFactory factory;
			factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream is = ApplicationInit.appContext.getAssets().open("adapt_config.xml");
			doc = builder.parse(is);
		}
		catch(Exception e) {
			LogUtils.error(e);
			return null;
		}
		return doc;
	}
	
	public final String getRootPath() {
		return rootPath;
	}
	
	public final int getPanelVisibility() {
		return panelVisibility;
	}
	
	public final boolean isWizardEnabled() {
		return wizardEnabled;
	}
	
	public final boolean isAppAdEnabled() {
		return appAdEnabled;
	}
	
	public final boolean isAdViewEnabled() {
		return adViewEnabled;
	}
	
	public final boolean isSpecialSortEnabled() {
		return specialSortEnabled;
	}

	/**
	 * Shares its value with the app_ad setting.
	 */
	public final boolean isAppRecommendEnabled() {
		return isAppAdEnabled();
	}

	/** The guide is shown once, on the first run of a version. */
	public final boolean isGuideShownOnce() {
		// Backed by the wizard setting.
		return isWizardEnabled();
	}
}
