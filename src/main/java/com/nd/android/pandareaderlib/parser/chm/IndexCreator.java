/*
 * The Parcelable.Creator for CHMIndex. createFromParcel fills a fresh CHMIndex field by field, so
 * any change to the write order in CHMIndex must be mirrored here, or the fields come back
 * swapped.
 */
package com.nd.android.pandareaderlib.parser.chm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a CHMIndex from a Parcel: name, localPath and mergeTarget, in the order writeToParcel
 * wrote them.
 */
final class IndexCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		CHMIndex index = new CHMIndex();
		index.name = in.readString();
		index.localPath = in.readString();
		index.mergeTarget = in.readString();
		return index;
	}

	@Override
	public final Object[] newArray(int size) {
		// Typed as CHMIndex[] so callers that expect that array type can cast it.
		return new CHMIndex[size];
	}
}
