/*
 * Chooses the archive reader for a file by its first bytes rather than its extension. readFileType
 * reads a header, fileType turns it into hex and matches it against known prefixes, and create
 * builds a rar reader in mode 1 or a zip reader in mode 2. Any other content, a missing file, or a
 * zip reader reporting no archive gives null.
 */
package com.nd.android.pandareader.browser.compressfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.nd.android.pandareaderlib.util.LogUtils;

public final class CompressFileFactory {
	public static CompressFile create(String fileName) {

		CompressFile result = null;

		String filetype = readFileType(fileName);
		if (filetype != null) {
			if (filetype.equals(CompressFileFactory.ARCHIVE_TYPE_RAR)) {
				LogUtils.info("new RARCompressFile " + fileName);
				result = new RarCompressFile(fileName);
				result.setMode(1);
			} else if (filetype.equals(CompressFileFactory.ARCHIVE_TYPE_ZIP)) {
				LogUtils.info("new ZIPCompressFile " + fileName);
				ZipCompressFile zipCompressFile = new ZipCompressFile(fileName);
				// The zip reader is returned only when hasArchive reports true; otherwise result
				// stays null.
				if (zipCompressFile.hasArchive()) {
					zipCompressFile.setMode(2);
					result = (CompressFile) zipCompressFile;
				}
			}
		}

		return result;
	}

	private static final String ARCHIVE_TYPE_ZIP = "zip";
	private static final String ARCHIVE_TYPE_RAR = "rar";

	private static String fileType(byte[] fileHeader) {
		String fileTypeHex = null;
		if (fileHeader != null && fileHeader.length > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < fileHeader.length; i++) {
				// Masking with 0xFF turns a signed byte into 0..255, and single digits get a
				// leading zero, so -1 becomes "ff" and 10 becomes "0a".
				String hv = Integer.toHexString(fileHeader[i] & 0xFF);
				if (hv.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hv);
			}
			fileTypeHex = stringBuilder.toString();
		}
		// A null or empty header becomes the text "null", which matches no prefix.
		fileTypeHex = String.valueOf(fileTypeHex);
		Map commonFileMap = new HashMap();
		commonFileMap.put(ARCHIVE_TYPE_ZIP, "504B0304");
		commonFileMap.put(ARCHIVE_TYPE_RAR, "52617221");
		for (Iterator iter = commonFileMap.entrySet().iterator(); iter
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String types = (String) entry.getValue();

			// The hex was built lowercase, so it is uppercased before comparing with the uppercase
			// prefixes.
			if (fileTypeHex.toUpperCase().startsWith(types)) {
				return (String) entry.getKey();
			}

		}

		return null;
	}

	private static String readFileType(String fileName) {
		String type = null;
		File file = new File(fileName);
		if (file.exists()) {
			// Only the first bytes matter; a shorter file leaves the rest of the buffer zero. I/O
			// errors are printed and give null.
			byte[] head = new byte[50];
			FileInputStream fileInputStream;
			try {
				fileInputStream = new FileInputStream(file);
				fileInputStream.read(head);
				type = fileType(head);
				fileInputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return type;
	}
}
