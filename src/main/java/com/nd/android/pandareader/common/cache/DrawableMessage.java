package com.nd.android.pandareader.common.cache;

final class DrawableMessage {
}
