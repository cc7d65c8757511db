package com.nd.android.pandareader.util.filter;

public final class BookFileFilter {
}
