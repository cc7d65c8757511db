package com.nd.httpclient;

public final class TextPage {
}
