package com.nd.android.pandareader.common;

public class SkinSwitcher {
}
