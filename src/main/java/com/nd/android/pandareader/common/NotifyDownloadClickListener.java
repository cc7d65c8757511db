package com.nd.android.pandareader.common;

final class NotifyDownloadClickListener implements android.content.DialogInterface.OnClickListener {
}
