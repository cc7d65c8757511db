package com.nd.android.pandareader;

public final class AppConfig2 {
}
