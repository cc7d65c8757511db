/*
 * Background thread that unzips a downloaded typeface archive into the activity's font directory.
 * It reports back only by posting handler messages: first 1300 to show waiting, then 1200 with a
 * text that the handler shows as a toast before reloading the list.
 */
package com.nd.android.pandareader.setting.color;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

final class TypefaceUnpackThread extends Thread
{
    TypefaceUnpackThread(TypefaceActivity activity, DownloadData data)
    {
        super();
        
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void run()
    {
        try {
            activity.handler.sendEmptyMessage(1300);
            
            // The -90 result stays when data is null or nothing exists at its save path, so the
            // text falls back to the download-failure string unless that result's message is
            // non-empty.
            ResultMessage result = new ResultMessage(-90);
            if(data != null && new File(data.getSavePath()).exists()) {
                // The download's MIME type goes to the extractor and, on success, into the shown
                // text.
                result = ZipCompressFile.extractZipFile(data.getSavePath(), activity.fontDirectory, data.getMimeType());
            }
            
            String text = ApplicationInit.appContext.getString(R.string.download_fail);
            String message = null;
            if(result != null) {
                message = result.getMessage();
                // Code 0 counts as success and formats the MIME type into the success text; a
                // non-empty result message still replaces it below.
                if(result.getCode() == 0) {
                        text = ApplicationInit.appContext.getString(R.string.hite_download_typeface, data.getMimeType());
                }
            }
            // The result's own message takes precedence over the default text
            if(!TextUtils.isEmpty(message)) {
                text = message;
            }
            activity.handler.sendMessage(activity.handler.obtainMessage(1200, text));
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    final TypefaceActivity activity;
    private final DownloadData data;
}
