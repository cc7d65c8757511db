/*
 * Parcelable creator that rebuilds ResultMessage objects from a Parcel and allocates typed arrays
 * of them.
 */
package com.nd.android.pandareader.common;

import android.os.Parcel;
import android.os.Parcelable;

final class ResultMessageCreator implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return new ResultMessage(parcel);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new ResultMessage[size];
  }
}
