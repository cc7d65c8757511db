/*
 * Lets Parcelable unpacking rebuild ModeSet objects: createFromParcel hands the parcel to
 * ModeSet's own constructor, and newArray returns a typed array of the requested size.
 */
package com.nd.android.pandareader.setting.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ModeSet from the bundle that writeToParcel wrote.
 */
final class ModeSetCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new ModeSet(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModeSet[size];
    }
}
