package com.nd.android.pandareader.download;

public interface DownloadHelper {
}
