package com.nd.android.pandareader.common.widget;

public class CircleFlowIndicator extends android.view.View {
}
