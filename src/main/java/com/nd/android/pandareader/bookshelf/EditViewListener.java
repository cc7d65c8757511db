/*
 * One call with no arguments; the implementer decides how the edit view closes.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * Told when the shelf's edit view is to close.
 */
public interface EditViewListener {
	void cancelEdit();
}
