package com.nd.android.pandareader.common.db;

public final class SqlUtils {
}
