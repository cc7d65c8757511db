/*
 * Writes a byte array to a file as a Runnable job, replacing any existing file and creating
 * missing parent directories first. If the write fails, it logs the error and deletes the partly
 * written file so no truncated copy is left.
 */
package com.nd.android.pandareader.common.cache;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

final class FileWriteTask implements Runnable {

    private final byte[] data;
    private final File file;

    FileWriteTask(File file, byte[] data) {
        this.file = file;
        this.data = data;
    }

    @Override
    public final void run() {
        // Parent directories are only created when the file is absent, because an existing file
        // already has them.
        if (this.file.exists())
            this.file.delete();
        else
            this.file.getParentFile().mkdirs();
        BufferedOutputStream outStream = null;
        try {
            file.createNewFile();
            outStream = new BufferedOutputStream(new FileOutputStream(this.file));
            outStream.write(this.data, 0, this.data.length);
            outStream.flush();
        } catch (Exception e) {
            LogUtils.error(e);
            if (this.file.exists())
                this.file.delete();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    LogUtils.warn(e);
                }
            }
        }
    }

}
