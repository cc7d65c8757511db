/*
 * Base for the detail panels of the personal pages, one subclass per metadata template.
 * createMetaDetail, on the main thread, derives a class name from the entry's template or code,
 * instantiates that subclass by reflection, sets its activity and entry, and only then calls
 * onCreate. Subclasses override getView, getMeta and the empty lifecycle, menu and key hooks, and
 * share helpers for the waiting indicator and a list footer.
 */
package com.nd.android.pandareader.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.netprotocol.NdPersonalData;

import java.util.ArrayList;

public class MetaDetail {
	/**
	 * The kinds of personal pages; the order is that of the local metadata list.
	 */
	public enum Meta {
		/**
		 * Ordinals double as indexes into the local metadata list in getNdPersonalDataEntry, so
		 * reordering constants changes which entry each maps to.
		 */
		accound, message, favorite, ticket, hasten, payment, book_top, leyin, templ2, zone, other
	}

	/**
	 * Keys of the values handed to a detail page.
	 */
	public static final class Parameter {
		public static final String META_ENTRY = "meta_entry";
		public static final String META_PARENT = "meta_parent";
	}

	public static final String CODE_META = "meta";
	/**
	 * The single format argument is a class code, so code "abc" yields the class abcMetaDetail in
	 * this package.
	 */
	private static String CLASS_METADATA = "com.nd.android.pandareader.zone.personal.%1$sMetaDetail";
	private static String CODE_DEFAULT_METADATA = NdPersonalData.Entry.Templet.temp2.code; 	
	/**
	 * Static, so one value is shared by every subclass; getTotalCount subtracts it.
	 */
	protected static int AMOUNT_MOVE_UP = 0; 
	protected Activity activity;
	protected DrawableCache mDrawablePullover;
	protected NdDataLoader mMetaDetailPullover;
	protected NdPersonalData.Entry metaEntry;

	/**
	 * The subclass needs an accessible no-argument constructor for newInstance, and a missing
	 * class reaches the caller as ClassNotFoundException. Fields are set before onCreate so the
	 * subclass can use them there.
	 */
	public static final MetaDetail createMetaDetail(Activity activity,
			NdPersonalData.Entry metaData, Bundle savedInstanceState)
			throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {
		if (!ReaderUtils.isMainThread()) {
			throw new RuntimeException("it's not running in main thread!");
		}

		if (activity == null) {
			throw new NullPointerException("activity is null!");
		}

		if (metaData == null) {
			throw new RuntimeException("meta is null!");
		}

		MetaDetail metaDetail = null;
		String className = getMetadataClassName(metaData);
		if (className == null || className.equals("")) {
			return metaDetail;
		}

		ClassLoader classLoader = MetaDetail.class.getClassLoader();
		Class metaTable = null;

		if (classLoader != null) {
			metaTable = (Class) classLoader.loadClass(className);
		} else {
			metaTable = (Class) Class.forName(className);
		}

		if (metaTable == null) {
			return metaDetail;
		}

		metaDetail = (MetaDetail) metaTable.newInstance();
		if (metaDetail == null) {
			return metaDetail;
		}

		metaDetail.activity = activity;
		metaDetail.metaEntry = metaData;
		metaDetail.onCreate(savedInstanceState);

		return metaDetail;
	}

	private static String getMetadataClassName(NdPersonalData.Entry metaInfo) {
		String classCode = CODE_DEFAULT_METADATA;
		if (metaInfo != null) {
		    // 当元数据的模板类型为Auto：自动判读的时候，用元数据的code来找class
			if (metaInfo.templet == NdPersonalData.Entry.Templet.auto) {
			    classCode = metaInfo.code;
			} else {
			    classCode = metaInfo.templet.code;
			}
		}
		return String.format(CLASS_METADATA, classCode);
	}

	public static NdPersonalData.Entry getNdPersonalDataEntry(Meta meta) {
		NdPersonalData.Entry archiveData = null;
		if (meta == null) {
			return archiveData;
		}
		ArrayList localMetas = MetaDetailHelper.getLocalMetadatas();
		// The constant's position selects the entry, so Meta.favorite (2) returns the third item;
		// a list too short for that index yields null.
		int index = meta.ordinal();
		if (localMetas == null || localMetas.isEmpty() || index >= localMetas.size()) {
			return archiveData;
		}
		archiveData = (NdPersonalData.Entry) localMetas.get(meta.ordinal());

		return archiveData;
	}
	
	public static void metaAction(Activity activity, String action, boolean isUsergradeFlag){
		if(activity == null || TextUtils.isEmpty(action)){
			return ;
		}
		// Zone marks are replaced before parsing, and the replaced url, not the raw action, is
		// what the fallback branch opens.
		String url = FormViewPool.replaceZoneMark(action);
		NdActionLink nd = NdActionLink.parse(url);
		// Only the readbyte action stays in-app, opening StyleActivity with the parsed url and the
		// usergrade flag; a null parse or any other action goes to openUrl.
		if(nd != null && "readbyte".equals(nd.getActionName())){
			Intent intent = new Intent(activity,StyleActivity.class);
			intent.putExtra("code_visit_url", nd.getUrl());
			intent.putExtra("param_key_from_usergrade", isUsergradeFlag);
			activity.startActivity(intent);
		}else{
			ReaderUtils.openUrl(activity, url, false);
		}
	}

	/**
	 * getView returns null here, so only subclasses that return a view have it removed from the
	 * window manager.
	 */
	public void destroy() {
		if (getView() != null) {
			activity.getWindowManager().removeView(getView());
		}
	}

	public void finish() {
		if(mDrawablePullover != null){
			mDrawablePullover.clearCaches();
		}
	}

	public Meta getMeta() {
		return Meta.other;
	}

	public View getView() {
		return null;
	}
	
	protected void hideWaitting(){
		if(activity != null && activity instanceof BaseActivity){
			((BaseActivity)activity).hideWaiting();
		}
	}
	
	protected boolean isWaitting(){
		if(activity != null && activity instanceof BaseActivity){
			return ((BaseActivity)activity).isWaiting();
		}
		return false;
	}
	
	protected void showWaitting(){
		if(activity != null && activity instanceof BaseActivity){
			((BaseActivity)activity).showWaiting(false,1);
		}
	}
	
	protected int getTotalCount(int totalcount,ListView listView,View footerView){
		// With 21 rows, the footer shown and AMOUNT_MOVE_UP at 0, the result is 20.
		return totalcount - AMOUNT_MOVE_UP - ( isFooterShow(listView, footerView) ? 1 : 0);
	}
	
	protected void showFooterView(ListView listView,View footerView){
		if(!isFooterShow(listView, footerView)){
			// Added as not selectable; the guard keeps the same footer from being added twice.
			listView.addFooterView(footerView, null, false);
		}
	}
	
	protected void hideFooterView(ListView listView,View footerView){
		if(isFooterShow(listView, footerView)){
			listView.removeFooterView(footerView);
		}
	}
	
	/**
	 * A footer counts as shown while it is one of the list's footers, even when scrolled off
	 * screen.
	 */
	protected boolean isFooterShow(ListView listView,View footerView){
		if(listView != null && footerView != null){
			// A footer on screen is a child of the list, which is the quick check; otherwise the
			// adapter wrapper is searched.
			if (listView.indexOfChild(footerView) >= 0) {
				return true;
			}
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter wrapper = (HeaderViewListAdapter) adapter;
				int count = wrapper.getCount();
				// Footers occupy the wrapper's last positions: with 12 items and one footer only
				// position 11 is checked.
				for (int i = count - wrapper.getFootersCount(); i < count; i++) {
					if (wrapper.getView(i, null, listView) == footerView) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Subclasses overriding this must still call it, or mMetaDetailPullover stays null.
	 */
	protected void onCreate(Bundle bundle) {
		mMetaDetailPullover = new NdDataLoader();
	}

	/**
	 * These hooks do nothing by default and return false where a result is expected, so a subclass
	 * handles only what it overrides.
	 */
	public void pause() {

	}

	public void remuse() {

	}

	public void saveInstanceState(Bundle bundle) {

	}

	public void skinChanged() {

	}
	
	public void validate(int reason){
		
	}
	
	public boolean keyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {

	}

	public boolean createOptionsMenu(Menu menu) {
		return false;
	}

	public boolean prepareOptionsMenu(Menu menu) {
		return false;
	}

	public boolean optionsItemSelected(MenuItem item) {
		return false;
	}
}
