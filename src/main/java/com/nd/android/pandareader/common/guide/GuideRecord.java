package com.nd.android.pandareader.common.guide;

public final class GuideRecord {
}
