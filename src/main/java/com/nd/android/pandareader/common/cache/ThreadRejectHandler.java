package com.nd.android.pandareader.common.cache;

final class ThreadRejectHandler implements java.util.concurrent.RejectedExecutionHandler {
}
