/*
 * AdMob listener that loadAdmob creates for one unit id. Every callback clears
 * AdManager.admobPending. When the returned-ad callback runs while the request is still pending,
 * the banner is shown and cached if widthPixels is at least adWidth; otherwise a server ad
 * replaces it. When the error callback runs, showAd is tried again while AdRetryCounter allows,
 * and that retry may pick a different item.
 */
package com.nd.android.pandareader.bookread.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.HashMap;

final class AdRequestListener implements AdListener
{

    public AdRequestListener(AdManager admanager, String adSource, String admobPid)
    {
        super();
    	adManager = admanager;
        source = adSource;
        pid = admobPid;
    }

    public final void a()
    {
        LogUtils.debug("onPresentScreen-----------------");
        adManager.admobPending = false;
    }

    public final void a(Ad ad)
    {
        LogUtils.debug("Admob request success!!!");
        // Acts only if the slot is bound, ad.a() holds and no other callback has cleared the
        // pending flag first. The counter reset and the clearing of the flag below run in every
        // case.
        if(adManager.adView != null && ad.a() && adManager.admobPending)
        {
            int i = AdSize.b.a(adManager.context);
            LogUtils.debug((new StringBuilder("AdSize width: ")).append(i).append("widthPixels: ").append(adManager.widthPixels).toString());
            // A width of 0 also falls back. For example, widthPixels 480 and adWidth 640 show the
            // server ad instead.
            if(adManager.widthPixels < i || i == 0)
            {
                LogUtils.debug("widthPixels < adWidth");
                adManager.clearAd();
                adManager.showServerAd();
            } else
            {
                LogUtils.debug("widthPixels >= adWidth");
                if(adManager.deleteButton != null)
                {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)adManager.deleteButton.getLayoutParams();
                    layoutParams.rightMargin = (adManager.widthPixels - i) / 2;
                    adManager.deleteButton.setLayoutParams(layoutParams);
                }
                adManager.updateBottomMargin();
                adManager.adLayout.invalidate();
                adManager.adView.setVisibility(View.VISIBLE);
                LogUtils.debug("adView VISIBLE---------------");
                if(adManager.admobViewMap == null)
                    adManager.admobViewMap = new HashMap();
                // This is the only place banners are cached, so loadAdmob reuses this one the next
                // time the id is picked.
                adManager.admobViewMap.put(pid, (AdView)ad);
            }
        }
        if(adManager.retryCounter != null)
            adManager.retryCounter.reset();
        adManager.admobPending = false;
    }

    public final void a(AdRequest.ErrorCode errorCode)
    {
        LogUtils.debug((new StringBuilder("Admob request fail!!!")).append(errorCode).toString());
        // loadAdmob passes "admob", so this branch runs for its requests.
        if("admob".equals(source))
        {
            adManager.clearAd();
            // A retry needs the pending flag still set, so an error arriving after another
            // callback does not retry. After 10 increments the counter is exhausted, it resets,
            // and the slot stays empty.
            if(adManager.retryCounter != null && !adManager.retryCounter.isExhausted() && adManager.admobPending)
            {
                adManager.retryCounter.increment();
                adManager.admobPending = false;
                // The flag is cleared before showAd, which sets it again if it creates a new
                // banner.
                adManager.showAd();
                return;
            } else
            if(adManager.retryCounter != null)
                adManager.retryCounter.reset();
        }
        adManager.admobPending = false;
    }

    public final void b()
    {
        LogUtils.debug("onDismissScreen-----------------");
        adManager.admobPending = false;
    }

    public final void c()
    {
        LogUtils.debug("onLeaveApplication-----------");
        adManager.admobPending = false;
    }

    final AdManager adManager;
    private String pid;
    private String source;
}
