package com.nd.android.pandareader.util;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
}
