/*
 * Parcelable creator that rebuilds a `SavePower` from a parcel through its package-visible
 * constructor, which restores only the hour and brightness values.
 */
package com.nd.android.pandareader.setting.power;

import android.os.Parcel;
import android.os.Parcelable;

final class SavePowerCreator
        implements Parcelable.Creator
{

    SavePowerCreator()
    {
        super();
    }

    public final Object createFromParcel(Parcel parcel)
    {
        return new SavePower(parcel, (byte)0);
    }

    /**
     * Returns an array of nulls of length `i`, sized for the caller to fill.
     */
    public final Object[] newArray(int i)
    {
        return new SavePower[i];
    }
}
