/*
 * Fetches plug-in data on a background thread and starts downloading the first entry it returns.
 * AsyncTask runs onPreExecute on the UI thread first, showing a waiting indicator, then
 * doInBackground, then onPostExecute back on the UI thread, which hides the indicator whatever the
 * result.
 */
package com.nd.android.pandareader.listen;

import android.os.AsyncTask;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPlugInData;

final class PlugInDataTask extends AsyncTask {
    final ListenModeController controller;

    PlugInDataTask(ListenModeController controller) {
        this.controller = controller;
    }

    protected final Object doInBackground(Object president[]) {
        // Argument 3 selects which plug-in list NdDataHelper returns; the result may be null.
        return NdDataHelper.getPlugInDataOnly(3);
    }

    protected final void onPostExecute(Object objRet) {
        NdPlugInData data = (NdPlugInData) objRet;
        super.onPostExecute(data);
        controller.activity.hideWaiting();

        // Null data, a null list or an empty list all count as a network failure; the toast is the
        // only feedback and no download starts.
        if (data == null || data.getDataList() == null || data.getDataList().isEmpty()) {
            ToastUtil.show(R.string.network_error);
            return;
        }

        // Only the first entry is used, even if the list holds several.
        NdPlugInData.PlugInData temp = (NdPlugInData.PlugInData) data.getDataList().get(0);
        DownloadData downloadData = new DownloadData();
        downloadData.setUrl(temp.getDownloadUrl());
        // The entry's name is passed as referer and flags 14 as given, then the download action
        // takes over.
        downloadData.setReferer(temp.getName());
        downloadData.setFlags(14);
        NdActionHelper.startDownloadAction(controller.activity, downloadData);
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        controller.activity.showWaiting(false, 1);
    }
}
