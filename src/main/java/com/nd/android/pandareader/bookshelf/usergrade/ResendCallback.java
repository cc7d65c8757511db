package com.nd.android.pandareader.bookshelf.usergrade;

public interface ResendCallback {
}
