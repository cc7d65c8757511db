/*
 * Fetches content for results that already carry a download address. onPreExecute reads the file
 * name and type from the PaymentEntity, defaults the target folder and picks a time-stamped zip
 * path in the temp folder. doInBackground then handles each ResultMessage with code 0 or 5: it
 * downloads and extracts a zip when the type is 6, and otherwise passes the address to the
 * callback's onItemReady. The last result assigned goes to onResult on the UI thread.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

public final class PaymentDownloadTask extends AsyncTask {

    private PurchaseCallback callback;
    private Activity activity;
    private PaymentEntity paymentEntity;
    private String downloadDir;
    
    private String zipFilePath;
    private String fileName;
    private int messageType;
    
    private PaymentDownloadTask(Activity activity, PaymentEntity paymentEntity, String downloadDir, PurchaseCallback callback){
        super();
        this.activity = activity;
        this.paymentEntity = paymentEntity;
        this.downloadDir = downloadDir;
        this.callback = callback;
    }

    // 供包内其他类创建实例，最后一个参数不使用
    PaymentDownloadTask(Activity activity, PaymentEntity paymentEntity, String downloadDir, PurchaseCallback callback, byte unused){
        this(activity, paymentEntity, downloadDir, callback);
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
        // Only the type 6 branch assigns msg, so -90 comes back when no message has code 0 or 5,
        // or when every one went to onItemReady.
        ResultMessage msg = new ResultMessage(-90);

        if (params != null && params.length > 0) {
            for (ResultMessage message : (ResultMessage[]) params) {
                if (message.getCode() == 0 || message.getCode() == 5) {
                    String strDownloadUrl = message.getDefaultUrl();
                    switch (messageType) {
                    case 6: {
                        DownloadClient dc = DownloadClient.getClient(HttpMethod.get);
                        // Downloads into the time-stamped zip path chosen in onPreExecute; a null
                        // or non-zero result gives -9.
                        ResultMessage result = dc.postForm(strDownloadUrl, zipFilePath);
                        if (result != null && result.getCode() == 0) {
                            msg = ZipCompressFile.extractZipFile(zipFilePath, downloadDir, fileName);

                            // The zip is deleted only after a successful extraction; otherwise it
                            // stays in the temp folder.
                            if (msg.getCode() == 0) {
                                File file = new File(zipFilePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                        } else {
                            msg = new ResultMessage(-9);
                        }        
                        break;
                    }
                    default: {
                        if(callback!=null){
                            // This runs on the background thread, not the UI thread, so the
                            // callback must not touch views here.
                            callback.onItemReady(strDownloadUrl, fileName, messageType);
                        }
                        break;
                    }

                    } // end switch
                } // end if
                
            } // end for
        } // end if

        return msg;
    }

    @Override
    protected final void onPostExecute(Object result) {
        ResultMessage message = (ResultMessage)result;
        super.onPostExecute(message);
        
        if(callback !=null){
            callback.onResult(message);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        
        // A null or empty folder falls back to "download/".
        downloadDir = TextUtils.isEmpty(downloadDir) ? "download/" : downloadDir;
        fileName = paymentEntity.getFileName();
        messageType = paymentEntity.getState();
        
        String outputFilePath = StoragePaths.findExistingPath("temp/");
        // Example: a temp path "/sd/temp/" and a clock reading of 123456 give
        // "/sd/temp/123456.zip"; paths of two tasks differ unless both start in the same
        // millisecond.
        zipFilePath = new StringBuilder(String.valueOf(outputFilePath)).append(System.currentTimeMillis()).append(".zip").toString();
        
    }
}
