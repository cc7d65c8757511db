/*
 * Holds the result of a purchase request: parseData passes the raw bytes to a native parser, and
 * setMasterData stores a status code and, on success, the download URL.
 */
package com.nd.netprotocol;

import android.text.TextUtils;

import java.util.ArrayList;

public class NdPurchaseData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared here, it hides the resultState of the base class; getResultState reads this field.
	 */
	private int resultState;

	private String downloadUrl;

	/**
	 * @return the downloadUrl
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * @return the resultState
	 */
	public int getResultState() {
		return resultState;
	}

	public NdPurchaseData(byte[] data) {
		super(data);
	}

	public NdPurchaseData() {
	}

	private native boolean parsePurchaseData(byte[] oldData);

	@Override
	void parseData(byte[] data) {
		parsePurchaseData(data);
	}

	/**
	 * set masterData
	 */
	public void setMasterData(ArrayList getData) {
		if (getData == null || getData.isEmpty()) {
			return;
		}
		if (getData.size() <= 0) {
			return;
		}

		String value = (String) getData.get(0);
		// A null or empty first item counts as status 10001; only 10000 reads the second item as
		// the download URL.
		resultState = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 10001;
		if (resultState == 10000) {
			downloadUrl = (String) getData.get(1);
		}
	}
}
