/*
 * A Comparator with reset(), for clearing cached state between sorts.
 */
package com.nd.android.pandareader.browser.comparator;

import java.util.Comparator;

public interface ResettableComparator
    extends Comparator
{

    public abstract void reset();
}
