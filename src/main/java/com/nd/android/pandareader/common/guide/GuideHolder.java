package com.nd.android.pandareader.common.guide;

final class GuideHolder {
}
