package com.nd.android.pandareader.common.view;

public class StriketTextView extends android.widget.TextView {
}
