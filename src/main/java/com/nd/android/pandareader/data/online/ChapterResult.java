package com.nd.android.pandareader.data.online;

/**
 * What loading an online chapter gave; its callers only tell whether there is one.
 */
public final class ChapterResult {
}
