/*
 * Background fetch of the ad list. When ads are enabled and the network is up, doInBackground
 * marks server ads as loaded, asks NdDataHelper for the ad data, and turns each non-null entry
 * into an AdItem added to the static AdManager.adList. An image source starting with http or HTTP
 * is downloaded, decoded and tagged "server". A source equal to one of the AppConfig AdMob ids is
 * tagged "admob". onPostExecute then calls refreshAd to put one of them on screen.
 */
package com.nd.android.pandareader.bookread.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.nd.android.pandareader.AdaptConfig;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.netprotocol.NdAdData;
import com.nd.netprotocol.NdDataHelper;

import java.io.InputStream;
import java.util.List;

final class AdLoadTask extends AsyncTask
{

    AdLoadTask(AdManager admanager)
    {
        super();
        adManager = admanager;
    }

    protected final Object doInBackground(Object params[])
    {
        if(AdaptConfig.getInstance().isAdViewEnabled() && DownloadClient.isNetworkAvailable())
        {
        	// Set before the request, so a later load() goes straight to refreshAd even if this
        	// fetch adds nothing.
        	AdManager.serverAdsLoaded = true;
            NdAdData ndAdData = NdDataHelper.getAdData();
            // Only a result state of 10000 is used. Any other state, or no data, leaves the list
            // unchanged.
            if(ndAdData != null && ndAdData.resultState == 10000)
            {
                List list = ndAdData.entryList;
                if(list != null && list.size() > 0)
                {
                    int i = 0;
                    do
                    {
                        if(i >= list.size())
                            break;
                        NdAdData.Entry entry = (NdAdData.Entry)list.get(i);
                        if(entry != null)
                        {
                            AdItem ad = new AdItem(adManager);
                            ad.setImageUrl(entry.adImgSrc);
                            ad.setClickUrl(entry.adUrl);
                            ad.setPlatform(entry.platform);
                            ad.setTitle(entry.title);
                            // The prefix test is case-sensitive, so only "http" and "HTTP"
                            // qualify. A source such as "Http" goes to the AdMob id lookup
                            // instead.
                            if(entry.adImgSrc.startsWith("http") || entry.adImgSrc.startsWith("HTTP"))
                            {
                                ad.setSource("server");
                                String imgSrc = entry.adImgSrc;
                                Bitmap bitmap = null;
                                // The download runs on this worker thread. If no stream comes
                                // back, the item is added with a null bitmap.
                                InputStream inputStream = DownloadClient.getClient(HttpMethod.get).openStream(imgSrc);
                                if(inputStream != null)
                                {
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                    // The image is scaled to the full screen width and to 50 dp as
                                    // converted by ReaderUtils.dpToPixels, ignoring its own aspect
                                    // ratio.
                                    if(bitmap != null && adManager.context != null)
                                        bitmap = Bitmap.createScaledBitmap(bitmap, adManager.context.getResources().getDisplayMetrics().widthPixels, ReaderUtils.dpToPixels(50.0F), true);
                                }
                                ad.setBitmap(bitmap);
                            } else
                            {
                                int j = 0;
                                do
                                {
                                    // Linear search over the AppConfig AdMob ids. With no match,
                                    // source stays null and showAd takes its other-ad branch for
                                    // this item.
                                    if(j >= AppConfig.admobPids.length)
                                        break;
                                    if(entry.adImgSrc.equals(AppConfig.admobPids[j]))
                                    {
                                        ad.setSource("admob");
                                        break;
                                    }
                                    j++;
                                } while(true);
                            }
                            // Items are added only while the list exists. After AdManager.reset
                            // sets it to null, they are dropped.
                            if(AdManager.adList != null)
                                AdManager.adList.add(ad);
                        }
                        i++;
                    } while(true);
                }
            }
        }
        return null;
    }

    protected final void onPostExecute(Object obj)
    {
        // Runs on the UI thread whether or not anything was added, so refreshAd can touch views.
        adManager.refreshAd();
    }

    protected final void onPreExecute()
    {
    }

    protected final void onProgressUpdate(Object params[])
    {
    }

    final AdManager adManager;
}
