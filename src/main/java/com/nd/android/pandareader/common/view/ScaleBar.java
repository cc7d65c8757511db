package com.nd.android.pandareader.common.view;

public class ScaleBar extends android.view.View {
}
