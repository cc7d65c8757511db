package com.nd.android.pandareader.bookshelf.usergrade;

public class MarkRefreshFilter {
}
