package com.nd.android.pandareader.util.zip;

public interface EntryFilter {
}
