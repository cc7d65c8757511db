package com.nd.android.pandareaderlib.storage;

public final class StorageInfo {
}
