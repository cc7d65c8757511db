/*
 * Binds a UMD book parser to one path, so open() needs no argument and always opens that same
 * path.
 */
package com.nd.android.pandareaderlib.parser.umd;

import java.io.IOException;

/**
 * A UMD book parser bound to one file path.
 */
public final class BookParser extends BookDocument {
	private final String path;

	public BookParser(String path) {
		super();
		this.path = path;
	}

	public final boolean open() throws IOException {
		return open(path);
	}
}
