package com.nd.android.pandareader.util.task;

public final class TaskExecutor {
}
