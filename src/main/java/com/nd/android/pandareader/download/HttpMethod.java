/*
 * Request methods; DownloadClient.create builds the POST client for post and the GET client
 * otherwise.
 */
package com.nd.android.pandareader.download;

public enum HttpMethod {
	get,post;
}
