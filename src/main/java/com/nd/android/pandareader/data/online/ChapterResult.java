package com.nd.android.pandareader.data.online;

public final class ChapterResult {
}
