/*
 * Empty marker interface; it declares no methods.
 */
package com.nd.android.pandareader.common;

public abstract interface RepeatListener
{
}
