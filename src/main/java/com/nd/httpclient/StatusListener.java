package com.nd.httpclient;

public interface StatusListener {
}
