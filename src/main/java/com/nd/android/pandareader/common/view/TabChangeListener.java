package com.nd.android.pandareader.common.view;

public abstract class TabChangeListener {
}
