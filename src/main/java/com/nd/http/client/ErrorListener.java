package com.nd.http.client;

public interface ErrorListener {
}
