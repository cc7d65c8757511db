package com.nd.android.pandareader.common.widget;

public class ViewFlow extends android.view.ViewGroup {
}
