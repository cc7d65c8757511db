package com.nd.android.smartupdate;

/**
 * Stand-in for the smart-update SDK of the app assistant: the answer of its update check.
 * a is the kind of answer (1 and 2 offer an update through the assistant), b the assistant's state,
 * f the message to show.
 */
public class Response {

    public int a;

    public int b;

    public String f;
}
