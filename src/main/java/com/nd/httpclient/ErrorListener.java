package com.nd.httpclient;

public interface ErrorListener {
}
