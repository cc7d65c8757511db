package com.nd.android.pandareader.util.theme;

public final class ThemeManager {
}
