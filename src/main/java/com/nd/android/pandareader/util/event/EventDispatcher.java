package com.nd.android.pandareader.util.event;

public final class EventDispatcher {
}
