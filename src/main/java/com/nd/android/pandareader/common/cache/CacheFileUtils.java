/*
 * File helpers for a cache: a shared thread pool, a fire-and-forget writer of bytes and a
 * whole-file reader. getExecutor builds its pool once under a lock, preferring the platform
 * AsyncTask pool and otherwise making a private pool whose overflow goes to ThreadRejectHandler.
 * saveBytesAsync hands each write to a FileWriteTask on a fresh thread. readFileBytes copies a
 * whole file into memory through buffered streams.
 */
package com.nd.android.pandareader.common.cache;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CacheFileUtils {

    /**
     * Created once in getExecutor and shared by every caller after that.
     */
    private static ThreadPoolExecutor executor;

    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a pool.
            synchronized (CacheFileUtils.class) {
                if (executor == null) {
                    try {
                        // Reuses the platform AsyncTask pool through reflection; the field is
                        // looked up under a different name depending on SDK level. If the lookup
                        // fails for any reason, the error is only logged and a private pool is
                        // built below.
                        String fieldName = Build.VERSION.SDK_INT > 13 ? "THREAD_POOL_EXECUTOR" : "sExecutor";

                        Field pool = AsyncTask.class.getDeclaredField(fieldName);
                        if (pool != null) {
                            // setAccessible lets get read the field even where it is not public.
                            pool.setAccessible(true);
                            // get(null) reads a static field; a value that is not a
                            // ThreadPoolExecutor throws ClassCastException, which the catch below
                            // handles.
                            executor = (ThreadPoolExecutor)pool.get(null);
                        }
                    } catch (Throwable e) {
                        LogUtils.debug(e);
                    }

                    // Falls back to a private pool: 5 core threads, at most 128, 10 seconds of
                    // idle time for extra threads, and a queue of 10. A task arriving when 128
                    // threads are busy and 10 tasks are queued goes to ThreadRejectHandler.
                    if (executor == null) {
                        executor = new ThreadPoolExecutor(/*CORE_POOL_SIZE*/5,  //池中所保存的线程数,包括空闲线程
                                /*MAXIMUM_POOL_SIZE*/128, //池中允许的最大线程数
                                /*KEEP_ALIVE*/10, //当线程数大于核心时，此为终止前多余的空闲线程等待新任务的最长时间
                                TimeUnit.SECONDS,  //keep alive时间 单位
                                new LinkedBlockingQueue(10),  //执行前用于保持任务的队列 当线程数达到核心线程数目时,则将Runnable放入空队列中
                                new ThreadRejectHandler());  //当线程数达到最大线程数最大队列数时,则执行拒绝策略
                    }
                }
            }
        }
        return executor;
    }

    /**
     * Null or empty data and an empty path are ignored silently. Each call starts a new thread
     * instead of using getExecutor(), so the caller gets no signal of completion or failure.
     */
    public static void saveBytesAsync(byte[] bytes, String path) {
        if ((bytes != null) && (bytes.length > 0) && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            new Thread(new FileWriteTask(file, bytes)).start();
        }
    }

    /**
     * Returns null when the file is missing or reading fails, and an empty array for an empty
     * file, so callers can't rely on null alone meaning no file.
     */
    private static byte[] readFileBytes(File file) {
        byte[] result = null;
        // A directory also exists, so it gets this far; opening it with FileInputStream then
        // fails, and the catch turns that into null.
        if ((file == null) || !file.exists())
            return result;
        BufferedOutputStream outStream = null;
        BufferedInputStream inStream = null;
        try {
            inStream = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            outStream = new BufferedOutputStream(out);
            // Reads in chunks of up to 2048 bytes.
            byte[] buf = new byte[1024 * 2];
            int len = 1024 * 2;
            // 每次读取的长度为上一次读到的字节数
            while ((len = inStream.read(buf, 0, len)) != -1) {
                outStream.write(buf, 0, len);
            }
            // The bytes must be flushed from the buffered stream into the byte array before
            // toByteArray(), or data still in the buffer would be missing from the result.
            outStream.flush();
            result = out.toByteArray();
        } catch (Exception e) {
            // Any read error is logged and leaves result null, because result is assigned only
            // after the copy has finished.
            LogUtils.error(e);
        } finally {
            // The two streams are closed separately, so a failure closing one still lets the other
            // close; closing the byte-array side loses nothing because it was flushed earlier.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    LogUtils.warn(e);
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    LogUtils.warn(e);
                }
            }
        }
        return result;
    }

    public static byte[] readFileBytesByPath(String path) {
        // A null or empty path gives null without touching the file system.
        if (!TextUtils.isEmpty(path)) {
            return readFileBytes(new File(path));
        } else {
            return null;
        }
    }

}
