/*
 * Declares an empty final class with no fields or methods.
 */
package com.nd.android.pandareader;

public final class PlaceholderClass {

}
