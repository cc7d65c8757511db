/*
 * Adds no methods to PaginationCallback; LayoutPaginationListener implements it as its type.
 */
package com.nd.android.pandareader.zone.style.view;

public interface ExtendedPaginationListener extends PaginationCallback {
}
