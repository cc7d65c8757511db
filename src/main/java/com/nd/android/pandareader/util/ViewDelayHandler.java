package com.nd.android.pandareader.util;

final class ViewDelayHandler extends android.os.Handler {
}
