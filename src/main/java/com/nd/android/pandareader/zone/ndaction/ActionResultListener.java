/*
 * Every callback is empty, so a subclass overrides just those it uses.
 */
package com.nd.android.pandareader.zone.ndaction;

public class ActionResultListener
{
    public void onComplete()
    {

    }

    public void onData(Object data)
    {

    }

    public void onError()
    {

    }
}
