package com.nd.android.pandareaderlib.bookmark.model;

public class BookmarkData {
}
