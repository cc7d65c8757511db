/*
 * Reports either that no form data exists or the loaded style form data.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.netprotocol.NdStyleFormData;

public interface StyleFormCallback {

	void onEmpty();

	void onDataLoaded(NdStyleFormData data);

}
