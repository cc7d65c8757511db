/*
 * Holds the state that readers over a SourceFile share: a file name, a declared size and a pending
 * list. It answers length, limit and position by asking the file. The constructor leaves file
 * null, so a subclass must assign it before getLength or getLimit is called.
 */
package com.nd.android.pandareaderlib.file;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Base class for readers backed by a {@link SourceFile}.
 */
abstract public class BaseFileReader implements RandomSource {
	/** File name */
	protected String fileName = null;

	public BaseFileReader(String name, long length) {
		fileName = name;
		size = length;
		pending = new LinkedList();
	}

	/** File */
	protected SourceFile file = null;

	/**
	 * The size given to the constructor; getLength reports the file's own length, not this value.
	 */
	protected long size = 0L;

	protected LinkedList pending;

	@Override
	public final long getLength() {
		return file.length();
	}

	@Override
	public final long getLimit() {
		return file.limit();
	}

	@Override
	public final long getPosition() {
		// Until file is assigned, the position is reported as 0.
		if (file != null) {
			return file.getFilePointer();
		}
		return 0L;
	}
}
