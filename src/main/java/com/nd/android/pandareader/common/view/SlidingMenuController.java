package com.nd.android.pandareader.common.view;

public final class SlidingMenuController {
}
