package com.nd.android.pandareader.common;

public interface ActivityFilter {
}
