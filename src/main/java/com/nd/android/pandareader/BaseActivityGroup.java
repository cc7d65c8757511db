package com.nd.android.pandareader;

public abstract class BaseActivityGroup extends AbstractActivityGroup {
}
