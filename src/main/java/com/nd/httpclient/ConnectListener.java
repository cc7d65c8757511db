package com.nd.httpclient;

public interface ConnectListener {
}
