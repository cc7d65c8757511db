package com.nd.android.pandareader;

public final class ChannelConfig {
}
