package com.nd.httpclient;

public interface CancelListener {
}
