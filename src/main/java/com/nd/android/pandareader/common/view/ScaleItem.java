package com.nd.android.pandareader.common.view;

public class ScaleItem {
}
