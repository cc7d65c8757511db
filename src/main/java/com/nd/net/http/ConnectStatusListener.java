package com.nd.net.http;

public interface ConnectStatusListener {
}
