package com.nd.android.pandareader.util.file;

public interface FileProgressListener {
}
