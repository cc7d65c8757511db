package com.nd.android.pandareader.bookshelf;

public interface EntryActionListener {
}
