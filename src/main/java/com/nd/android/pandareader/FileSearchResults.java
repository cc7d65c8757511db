package com.nd.android.pandareader;

public interface FileSearchResults {
}
