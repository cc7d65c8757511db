package com.nd.android.pandareader.common;

final class ActivityAtTask extends StackTask {
}
