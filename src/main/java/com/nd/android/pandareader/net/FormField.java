package com.nd.android.pandareader.net;

public final class FormField {
}
