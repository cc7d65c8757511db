/*
 * Opens a personal page of a given kind, and prefers an entry already handed over in the Bundle.
 */
package com.nd.android.pandareader.zone.personal;

import android.app.Activity;
import android.os.Bundle;

import com.nd.netprotocol.NdPersonalData;

/**
 * Opens a personal page by its kind.
 */
public final class MetaDetailManager {

	/**
	 * Opens the page of the kind with the values; a page handed over in the values
	 * (MetaDetail.Parameter.META_ENTRY) is opened instead of the local one.
	 */
	public static void showMetaDetail(Activity activity, MetaDetail.Meta meta, Bundle bundle) {
		NdPersonalData.Entry entry = null;
		// The instanceof test lets a missing value, or a value of another type, fall back to the
		// local entry of the kind.
		if (bundle != null && bundle.getSerializable(MetaDetail.Parameter.META_ENTRY) instanceof NdPersonalData.Entry) {
			entry = (NdPersonalData.Entry) bundle.getSerializable(MetaDetail.Parameter.META_ENTRY);
		}
		if (entry == null) {
			entry = MetaDetail.getNdPersonalDataEntry(meta);
		}
		// The whole bundle goes on as extras, META_ENTRY included, and a null entry means nothing
		// opens.
		MetaDetailHelper.toMetaDeatil(activity, entry, bundle);
	}
}
