package com.nd.httpclient;

public interface StringListener {
}
