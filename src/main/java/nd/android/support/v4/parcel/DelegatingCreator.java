/*
 * Adapts a ParcelCreatorDelegate to Parcelable.Creator by passing both parcel reading and array
 * creation to the delegate unchanged.
 */
package nd.android.support.v4.parcel;

import android.os.Parcel;
import android.os.Parcelable;

final class DelegatingCreator<T> implements Parcelable.Creator<T>
{
    final ParcelCreatorDelegate<T> delegate;

    public DelegatingCreator(ParcelCreatorDelegate<T> delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final T createFromParcel(Parcel parcel)
    {
        return delegate.createFromParcel(parcel);
    }

    @Override
    public final T[] newArray(int size)
    {
        return delegate.newArray(size);
    }
}
