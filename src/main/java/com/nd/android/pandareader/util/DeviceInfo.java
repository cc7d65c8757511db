package com.nd.android.pandareader.util;

public final class DeviceInfo {
}
