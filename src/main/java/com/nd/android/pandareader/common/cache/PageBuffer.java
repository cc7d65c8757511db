package com.nd.android.pandareader.common.cache;

public final class PageBuffer {
}
