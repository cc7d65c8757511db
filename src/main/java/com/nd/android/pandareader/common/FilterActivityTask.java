package com.nd.android.pandareader.common;

final class FilterActivityTask extends StackTask {
}
