/*
 * Parcelable creator that rebuilds a TypefaceEntity through its Parcel constructor and allocates
 * typed arrays for unparceling.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Parcel;
import android.os.Parcelable;

final class TypefaceEntityCreator implements Parcelable.Creator<TypefaceEntity> {
    TypefaceEntityCreator()
    {
    }

    @Override
    public final TypefaceEntity createFromParcel(Parcel parcel)
    {
        return new TypefaceEntity(parcel);
    }

    @Override
    public final TypefaceEntity[] newArray(int size)
    {
        return new TypefaceEntity[size];
    }
}
