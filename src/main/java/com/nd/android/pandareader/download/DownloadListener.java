package com.nd.android.pandareader.download;

public interface DownloadListener {
}
