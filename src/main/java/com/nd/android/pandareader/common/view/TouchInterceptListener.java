/*
 * Empty interface; it declares no methods for implementers.
 */
package com.nd.android.pandareader.common.view;

public interface TouchInterceptListener
{
}
