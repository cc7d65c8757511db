package com.nd.android.pandareader.common.view;

public class SmartTextView extends android.widget.TextView {
}
