/*
 * Rebuilds SimplePaymentEntity objects from a Parcel through its Parcel constructor and makes
 * typed arrays of it; SimplePaymentEntity.CREATOR holds one instance.
 */
package com.nd.android.pandareader.payment;

import android.os.Parcel;
import android.os.Parcelable;

final class SimplePaymentEntityCreator implements Parcelable.Creator {

    @Override
    public final SimplePaymentEntity createFromParcel(Parcel source) {
        return new SimplePaymentEntity(source);
    }

    @Override
    public final SimplePaymentEntity[] newArray(int size) {
        return new SimplePaymentEntity[size];
    }
}
