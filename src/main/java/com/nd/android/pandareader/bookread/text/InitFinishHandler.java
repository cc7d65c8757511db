/*
 * Runs once the text viewer reports that its first load has finished. It clears the saved state,
 * sets isOffline, and closes the waiting dialog along with the waiting flag in textDraw. It then
 * resumes either a landscape playback or a pending auto-play through errorHandler after 500 ms. If
 * auto scroll applies, it arms the helper and posts to loadHandler after 3 s, and it finally shows
 * the text_viewer guide step.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareaderlib.util.LogUtils;

final class InitFinishHandler extends Handler
{
	final TextViewerActivity activity;

	InitFinishHandler(TextViewerActivity textviewer)
	{
		super();
		this.activity = textviewer;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		LogUtils.info("log initFinishHandler");

		TextViewerActivity.savedState = null;
		synchronized (activity.isOffline)
		{
			activity.isOffline = true;
			// textDraw may still be null here, so its waiting flag is cleared only when it exists.
			if (activity.getWaiting().isShowing())
			{
				LogUtils.info("initfinish handler");
				activity.hideWaiting();
				if (activity.textDraw != null)
					activity.textDraw.setWaiting(false);
			}
			// The two branches are exclusive: a landscape flag takes precedence, and autoPlayMode
			// is reset only when isLandscape was false.
			if (activity.isLandscape)
			{
				activity.isLandscape = false;
				activity.startPlayback(false);
			}
			else if (activity.autoPlayMode != 0)
			{
				activity.autoPlayMode = 0;
				activity.wasRotated = false;
				activity.errorHandler.sendEmptyMessageDelayed(0, 500);
			}
			// Auto scroll resumes only when the viewer is enabled, auto scroll is on and no
			// chapter is loading.
			if (activity.isEnable && activity.autoScroll && !activity.chapterLoading)
			{
				if (activity.autoScrollHelper != null)
					activity.autoScrollHelper.setActive(true);
				activity.loadHandler.sendEmptyMessageDelayed(0, 3000);
			}
		}
		GuideManager.show(activity, GuideStep.text_viewer);
	}
}
