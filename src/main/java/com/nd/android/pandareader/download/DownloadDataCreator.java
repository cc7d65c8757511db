/*
 * The Parcelable creator for DownloadData: each object is rebuilt by DownloadData's own Parcel
 * constructor, and arrays come back filled with nulls at the size asked.
 */
package com.nd.android.pandareader.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a DownloadData from a parcel.
 */
final class DownloadDataCreator implements Parcelable.Creator<DownloadData> {

	@Override
	public final DownloadData createFromParcel(Parcel in) {
		return new DownloadData(in);
	}

	@Override
	public final DownloadData[] newArray(int size) {
		return new DownloadData[size];
	}
}
