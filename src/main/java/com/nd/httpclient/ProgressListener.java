package com.nd.httpclient;

public interface ProgressListener {
}
