package com.nd.android.pandareader.bookshelf.synchro;

public abstract class SyncTaskCallback {
}
