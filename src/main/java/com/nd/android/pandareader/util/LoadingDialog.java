package com.nd.android.pandareader.util;

public class LoadingDialog extends android.app.Dialog {
}
