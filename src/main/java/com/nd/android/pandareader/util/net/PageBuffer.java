package com.nd.android.pandareader.util.net;

public final class PageBuffer {
}
