package com.nd.android.pandareader;

public abstract class SuperViewerActivity extends BaseActivity {
}
