package com.nd.android.pandareaderlib.book;

public class BookInfo extends com.nd.android.pandareaderlib.file.BaseFileReader {
}
