/*
 * Supplies the reading and array-creation logic that DelegatingCreator forwards to.
 */
package nd.android.support.v4.parcel;

import android.os.Parcel;

public interface ParcelCreatorDelegate<T>
{
    public abstract T createFromParcel(Parcel parcel);

    public abstract T[] newArray(int size);
}
