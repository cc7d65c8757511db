/*
 * Mutable bookshelf entry keyed by its file path.
 */
package com.nd.android.pandareader.bookshelf;

public final class BookRecord {
public String title;
public String name;
public String path;
public BookStatus status;
public long time;

public BookRecord(String path) {
	this.path = path;
}

/**
 * Formats the entry as "[name]-[status]-[time]: path" for logging; fields that were never set
 * print as null or 0.
 */
public final String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("[").append(name).append("]-[");
	builder.append(status).append("]-[");
	builder.append(time).append("]: ").append(path);
	return builder.toString();
}
}
