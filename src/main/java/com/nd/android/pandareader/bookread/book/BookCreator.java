/*
 * Parcelable creator for Book: createFromParcel delegates to the Book(Parcel) constructor, and
 * newArray returns a typed Book array.
 */
package com.nd.android.pandareader.bookread.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Book from a Parcel through Book(Parcel).
 */
final class BookCreator implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return new Book(parcel);
  }

  @Override
  public final Object[] newArray(int size)
  {
    // Every slot of the new array is null.
    return new Book[size];
  }
}
