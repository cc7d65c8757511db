package com.nd.httpclient;

public interface ByteProgressListener {
}
