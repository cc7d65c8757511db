package com.nd.android.pandareader.files;

public final class FileHelper {
}
