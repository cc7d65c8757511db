/*
 * Adds no methods to PaginationCallback; StyleView's pagination listener implements it.
 */
package com.nd.android.pandareader.zone.style.view;

public interface PaginationRefreshCallback extends PaginationCallback {
}
