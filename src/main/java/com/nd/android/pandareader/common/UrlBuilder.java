package com.nd.android.pandareader.common;

public final class UrlBuilder {
}
