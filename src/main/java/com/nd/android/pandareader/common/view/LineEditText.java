package com.nd.android.pandareader.common.view;

public class LineEditText extends android.widget.EditText {
}
