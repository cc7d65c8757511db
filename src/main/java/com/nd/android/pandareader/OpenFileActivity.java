package com.nd.android.pandareader;

/**
 * An activity that opens a file through a dialog and stays open while the dialog shows.
 */
public class OpenFileActivity extends BaseActivity {
}
