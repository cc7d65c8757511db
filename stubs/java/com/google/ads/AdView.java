// Stand-in for the AdMob SDK's ad view (an outside ad service, not shipped here): it shows no ad
// and answers every request as a network with nothing to show.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Loads an ad: none is ever had, so the listener is told NO_FILL from the main thread. */
	public void a(AdRequest adRequest) {
		// The real AdView requests one over the network; this one contacts none.
		handler.post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.a(AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	/** Whether an ad is ready: never. */
	public boolean a() {
		return false;
	}
}
