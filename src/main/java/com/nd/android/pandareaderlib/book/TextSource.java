package com.nd.android.pandareaderlib.book;

public interface TextSource {
}
