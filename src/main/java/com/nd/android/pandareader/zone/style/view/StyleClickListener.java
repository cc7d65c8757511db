/*
 * Receives a clicked form style with its action data, the clicked view and extra state.
 */
package com.nd.android.pandareader.zone.style.view;

import android.os.Bundle;
import android.view.View;

import com.nd.netprotocol.NdDataConst;

public interface StyleClickListener {

	void onStyleClicked(NdDataConst.FormStyle style, String data, View view, Bundle extras);

}
