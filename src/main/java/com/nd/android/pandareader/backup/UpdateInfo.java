/*
 * Serializable public-field record that defaults to success, an empty message, no file list, and
 * zero sizes and timestamp.
 */
package com.nd.android.pandareader.backup;

import java.io.Serializable;

public final class UpdateInfo implements Serializable {
	public boolean success = true;
	public String message = "";
	public String[][] fileList = null;
	public long fileSize = 0;
	public long timestamp = 0;
	public long downloadSize = 0;
}
