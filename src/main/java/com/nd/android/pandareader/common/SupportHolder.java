package com.nd.android.pandareader.common;

final class SupportHolder {
}
