package com.nd.android.pandareader.common.view;

final class TabGroupHandler extends android.os.Handler {
}
