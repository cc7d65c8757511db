package com.nd.android.pandareader.download;

public abstract class DownloadServiceStub {
}
