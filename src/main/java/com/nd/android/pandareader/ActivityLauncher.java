package com.nd.android.pandareader;

public final class ActivityLauncher {
}
