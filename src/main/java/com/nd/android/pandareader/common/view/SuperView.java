package com.nd.android.pandareader.common.view;

public class SuperView extends android.view.View {
}
