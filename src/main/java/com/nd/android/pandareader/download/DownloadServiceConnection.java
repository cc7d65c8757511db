package com.nd.android.pandareader.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Class for interacting with the download service.
 *
 * @see ServiceConnection
 */
public class DownloadServiceConnection implements ServiceConnection {

    /**
     * Interface of the bound download service.
     *
     * @see DownloadHelper
     * @see DownloadProxy
     */
    private DownloadHelper downloader;

    /**
     * Stays unusable until the system calls onServiceConnected; until then getDownloader returns
     * null.
     */
    public DownloadServiceConnection() {
    }

    /**
     * Hook for subclasses, called right after the downloader is set, so getDownloader is non-null
     * inside it.
     */
    public void onBound() {
    }

    public final DownloadHelper getDownloader() {
        return downloader;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.info();
        // The downloader must be assigned before onBound runs, because subclasses read it there.
        downloader = DownloadServiceStub.fromBinder(service);
        onBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The downloader reference is kept after a disconnect, so calls through it may fail with
        // RemoteException.
        LogUtils.info();
    }
}
