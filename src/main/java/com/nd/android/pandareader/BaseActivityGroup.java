package com.nd.android.pandareader;

/**
 * Base of the activity groups that host child activities in a content panel of their own.
 */
public abstract class BaseActivityGroup extends AbstractActivityGroup {
}
