/*
 * Pairs a display label, given directly or read from a string resource through the application
 * context, with any value.
 */
package com.nd.android.pandareader.common.view;

import com.nd.android.pandareader.ApplicationInit;

public final class LabeledValue
{
    public String label;
    public Object value;

    public LabeledValue(int labelResId, Object value)
    {
        label = ApplicationInit.appContext.getString(labelResId);
        this.value = value;
    }

    public LabeledValue(String label, Object value)
    {
        this.label = label;
        this.value = value;
    }
}
