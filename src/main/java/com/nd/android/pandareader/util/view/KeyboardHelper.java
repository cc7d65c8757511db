package com.nd.android.pandareader.util.view;

public final class KeyboardHelper {
}
