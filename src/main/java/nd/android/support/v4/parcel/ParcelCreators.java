/*
 * Exposes the package-private DelegatingCreator by wrapping a delegate as a Parcelable.Creator.
 */
package nd.android.support.v4.parcel;

import android.os.Parcelable;

public final class ParcelCreators
{
    public static <T> Parcelable.Creator<T> createCreator(ParcelCreatorDelegate<T> creator)
    {
        return new DelegatingCreator(creator);
    }
}
