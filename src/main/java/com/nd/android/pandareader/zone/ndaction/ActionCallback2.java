package com.nd.android.pandareader.zone.ndaction;

public class ActionCallback2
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
