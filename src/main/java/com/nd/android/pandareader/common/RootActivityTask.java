package com.nd.android.pandareader.common;

final class RootActivityTask extends StackTask {
}
