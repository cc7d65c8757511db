package com.nd.android.pandareader.common.view;

public class ColorPickerView extends android.view.View {
}
