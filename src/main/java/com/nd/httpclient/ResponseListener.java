package com.nd.httpclient;

public interface ResponseListener {
}
