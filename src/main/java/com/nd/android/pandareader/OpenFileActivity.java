package com.nd.android.pandareader;

public class OpenFileActivity extends BaseActivity {
}
