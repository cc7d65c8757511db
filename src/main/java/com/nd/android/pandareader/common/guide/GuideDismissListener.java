/*
 * Runs when a guide popup closes. It acts only on the main thread and only for a non-null step: it
 * removes the step's entry from GuideManager's shared map of shown guides. If that entry existed
 * and its holder reports it is no longer in use, it recycles the cached bitmaps drawn for that
 * step and requests a garbage collection. Steps with no case below are removed from the map but
 * recycle nothing.
 */
package com.nd.android.pandareader.common.guide;

import android.widget.PopupWindow;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class GuideDismissListener implements PopupWindow.OnDismissListener {
	private final GuideStep step;
	
	GuideDismissListener(GuideStep step) {
		this.step = step;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.PopupWindow.OnDismissListener#onDismiss()
	 */
	@Override
	public final void onDismiss() {
		// A null step cannot key the map. A call off the main thread returns before anything is
		// removed or recycled.
		if (step == null || !ReaderUtils.isMainThread()) {
			return;
		}
		
		// The entry is removed even when its holder is still in use, so the step no longer counts
		// as shown. Only the recycling below depends on the holder's state.
		GuideHolder handle = (GuideHolder) GuideManager.shownGuides.remove(step);
		if ((handle != null) && !handle.isInUse()) {
	        try {
	            switch (step) {
	            case shelf:
	            	BitmapUtils.recycleResource(R.drawable.wizard_sync);
	            	BitmapUtils.recycleResource(R.drawable.wizard_menu);
	            	BitmapUtils.recycleResource(R.drawable.wizard_last);
	                break;
	            case menu:
	            	BitmapUtils.recycleResource(R.drawable.wizard_share);
	            	BitmapUtils.recycleResource(R.drawable.wizard_wifi);
	                break;
	            case text_viewer:
	            	// Click mode 1 selects the left-right image set, and any other mode selects
	            	// the up-down set. The mode is read now, at dismissal, rather than stored with
	            	// the holder.
	            	int clickMode = AppSettings.getInstance().getClickMode();
	            	if (clickMode == 1) {
	            		BitmapUtils.recycleResource(R.drawable.wizard_lr_pre);
	            		BitmapUtils.recycleResource(R.drawable.wizard_lr_menu);
	            		BitmapUtils.recycleResource(R.drawable.wizard_lr_next);		
	            	} else {
	            		BitmapUtils.recycleResource(R.drawable.wizard_ud_pre);
	            		BitmapUtils.recycleResource(R.drawable.wizard_ud_menu);
	            		BitmapUtils.recycleResource(R.drawable.wizard_ud_next);		
	            	}
	                break;
	            case sliding:
	            	BitmapUtils.recycleResource(R.drawable.wizard_sliding);
	                break;
	            case l2r:
	            	BitmapUtils.recycleResource(R.drawable.wizard_l2r);
	                break;
	            case chapter_download:
	            	BitmapUtils.recycleResource(R.drawable.wizard_chapter_download);
	                break;
	            case zero_screen:
	            	BitmapUtils.recycleResource(R.drawable.wizard_zero_screen);
	            default:
	                break;
	            }
	        } catch (Exception e) {/* ignore */ }
	        
	        // The collection is requested only after a holder has been released, so the recycled
	        // bitmaps can be reclaimed.
	        System.gc();
		}
	}
}
