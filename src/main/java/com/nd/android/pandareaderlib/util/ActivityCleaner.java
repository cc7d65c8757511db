package com.nd.android.pandareaderlib.util;

public final class ActivityCleaner {
}
