package com.nd.android.pandareader.download;

public class NotExistConfirmListener {
}
