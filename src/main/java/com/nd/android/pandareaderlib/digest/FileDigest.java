/*
 * Computes a hexadecimal digest of a string or a file by streaming its bytes through one shared
 * MessageDigest and turning each result byte into two characters from a lookup table. Both hash
 * and hashFile pass their stream to hashStream, which reads it, closes it and returns the text.
 * Calling digest() at the end also resets the MessageDigest, so the next call starts from an empty
 * state.
 */
package com.nd.android.pandareaderlib.digest;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileDigest {
    /**
     * Stays null when getInstance throws, and hashStream then returns "" without reading anything.
     */
    private MessageDigest digest = null;
    /**
     * Lookup table indexed by a 4-bit nibble value from 0 to 15.
     */
    private char[] hexChars = { };

    public FileDigest(){
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(e);
        }
    }

    /**
     * Encodes the string with the platform default charset, so the same text can hash differently
     * on devices with other defaults. Returns null if anything throws.
     */
    public final String hash(String entry) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(entry.getBytes());
            String hash =  hashStream(bais);
            bais.close();
            return hash;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" for an empty name, a missing path or a directory. The FileInputStream is closed
     * inside hashStream through the wrapping BufferedInputStream.
     */
    public final String hashFile(String filename) {
        try{
            if(!TextUtils.isEmpty(filename)) {
                File file = new File(filename);
                if(file.exists() && file.isFile()) {
                    FileInputStream hashFis = new FileInputStream(file);
                    String strHash = hashStream(hashFis);
                    return strHash;
                }
            }
        } catch(Exception e) {
            LogUtils.error(e);
        }
        return "";
    }

    private String hashStream(InputStream is) {
        String hashStr = null;
        if(null != digest) {
            byte[] buffer = new byte[8 * 1024];
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(is);
                int count;
                // Reads in 8 KiB chunks until read returns -1 at end of stream.
                while ((count = bis.read(buffer)) > 0) {
                    digest.update(buffer, 0, count);
                }
                hashStr = toHex(digest.digest());
            } catch(Exception e) {
                LogUtils.error(e);
            } finally {
                try{
                    if(null != bis) {
                        bis.close();
                    }
                } catch(Exception e) {
                    LogUtils.verbose(e);
                }
            }
        } else {
            return "";
        }
        return hashStr;
    }

    private String toHex(byte[] buf) {
        StringBuilder sbl = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xf0 before the unsigned shift stops negative bytes from giving
            // out-of-range indices; for byte 0xA7 this gives index 10, then index 7 on the next
            // line.
            sbl.append(hexChars[(buf[i] & 0xf0) >>> 4]);
            sbl.append(hexChars[buf[i] & 0x0f]);
        }
        return sbl.toString();
    }
}
