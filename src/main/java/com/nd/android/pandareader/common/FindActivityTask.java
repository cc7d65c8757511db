package com.nd.android.pandareader.common;

final class FindActivityTask extends StackTask {
}
