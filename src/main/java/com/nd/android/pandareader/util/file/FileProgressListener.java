/*
 * A single callback with no arguments, so the listener learns only that the operation ended.
 */
package com.nd.android.pandareader.util.file;

/**
 * Told when a file operation of FileNameUtil has finished.
 */
public interface FileProgressListener {

	void onFinished();
}
