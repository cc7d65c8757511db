package com.nd.android.pandareaderlib.chapter.split;

public final class ChapterSplitter {
}
