package com.nd.net.upload;

public final class UploadManager {
}
