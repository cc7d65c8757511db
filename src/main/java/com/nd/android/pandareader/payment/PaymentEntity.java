/*
 * Contract for a book item that PurchaseHintActivity receives by intent and hands to the payment
 * task. It extends Parcelable so implementations can travel as intent extras; SimplePaymentEntity
 * is the field-backed implementation.
 */
package com.nd.android.pandareader.payment;

import android.os.Parcelable;

public abstract interface PaymentEntity
  extends Parcelable
{
  public abstract String getAuthor();

  /**
   * SuperPaymentEntity returns the id when non-empty, else the second "_"-separated part of the
   * directory, e.g. "x_123_y" gives "123", else null.
   */
  public abstract String getBookId();

  /**
   * SuperPaymentEntity converts getBookId through ReaderUtils.getConfigLong with -1 as the
   * default.
   */
  public abstract long getBookIdAsLong();

  public abstract String getCoverUrl();

  public abstract String getDescription();

  public abstract String getDirectory();

  public abstract String getFileName();

  /**
   * BuyNowPaymentTask resolves this to a write path to check whether the book is already stored.
   */
  public abstract String getFilePath();

  public abstract String getId();

  public abstract int getPageCount();

  public abstract int getPriority();

  public abstract String getSaveName();

  public abstract int getState();

  public abstract String getThumbnailUrl();

  public abstract String getTitle();

  public abstract String getUrl();

  public abstract int getVersion();

  public abstract void setAuthor(String author);

  /**
   * Write-only: the interface declares no getter for the code.
   */
  public abstract void setCode(String code);

  public abstract void setCoverUrl(String coverUrl);

  public abstract void setDescription(String description);

  public abstract void setDirectory(String directory);

  public abstract void setFileName(String fileName);

  public abstract void setFilePath(String filePath);

  public abstract void setId(String id);

  public abstract void setPriority(int priority);

  public abstract void setSaveName(String saveName);

  public abstract void setState(int state);

  public abstract void setThumbnailUrl(String thumbnailUrl);

  public abstract void setTitle(String title);

  public abstract void setUrl(String url);

  public abstract void setVersion(int version);
}
