package com.nd.android.pandareader.util.skin;

public final class ScreenLayout {
}
