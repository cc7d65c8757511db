package com.nd.android.pandareader.common.widget.dialog;

public class LoadingDialog extends android.app.Dialog {
}
