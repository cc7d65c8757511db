package com.nd.miniserver;

public class FileTransferActivity extends com.nd.android.pandareader.BaseActivity {
}
