package com.nd.android.pandareader.common;

final class WaitHandler extends android.os.Handler {
}
