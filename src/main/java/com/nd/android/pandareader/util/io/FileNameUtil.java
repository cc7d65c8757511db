package com.nd.android.pandareader.util.io;

public final class FileNameUtil {
}
