/*
 * Plain holder of an account name and a message count. getUserName returns the account field, and
 * both fields are public and mutable.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * The signed-in account and the count of its records waiting on the server.
 */
public final class UserInfo {
	public String account;
	public int messageCount;

	public UserInfo(String account, int messageCount) {
		this.account = account;
		this.messageCount = messageCount;
	}

	public final String getUserName() {
		return account;
	}
}
