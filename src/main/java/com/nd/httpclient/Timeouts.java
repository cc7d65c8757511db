/*
 * Mutable defaults of thirty seconds each, read when a connection opens, so a change affects only
 * later connections.
 */
package com.nd.httpclient;

/**
 * The connect and read timeouts, in milliseconds, of every request the client opens (0: the
 * system's).
 */
public final class Timeouts {

	public static int connectTimeout = 30000;

	public static int readTimeout = 30000;
}
