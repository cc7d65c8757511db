package com.nd.android.pandareader.common.view;

public class ILinearLayout extends android.widget.LinearLayout {
}
