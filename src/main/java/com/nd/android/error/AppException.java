/*
 * A checked exception type that adds nothing to Exception.
 */
package com.nd.android.error;

public final class AppException extends Exception {
}
