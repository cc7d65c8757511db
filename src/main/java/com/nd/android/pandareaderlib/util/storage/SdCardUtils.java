package com.nd.android.pandareaderlib.util.storage;

public final class SdCardUtils {
}
