package com.nd.android.pandareader.common;

final class CurrentActivityTask extends StackTask {
}
