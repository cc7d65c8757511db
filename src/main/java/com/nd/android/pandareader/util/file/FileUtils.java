package com.nd.android.pandareader.util.file;

public final class FileUtils {
}
