/*
 * Accepts files whose absolute path ends with the given suffix followed by ".xml.bck", the form
 * catalog cache backups take.
 */
package com.nd.android.pandareader.zone.novelzone;

import java.io.File;
import java.io.FileFilter;

final class BackupFileFilter 
	implements FileFilter {
		
private final String suffix;

BackupFileFilter(String paramString) {
	suffix = paramString;
}

@Override
public final boolean accept(File paramFile) {
	return paramFile.getAbsolutePath().endsWith(new StringBuilder(String
				.valueOf(suffix)).append(".xml.bck").toString());
	}
}
