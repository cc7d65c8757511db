package com.nd.download.task;

public final class DownloadManager {
}
