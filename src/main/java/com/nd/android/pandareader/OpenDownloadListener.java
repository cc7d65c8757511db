/*
 * Dialog button handler that opens a finished download. A PDF opens in the PDF viewer at the page
 * stored for it in favorites; any other file is shown in the file browser. Afterwards it looks up
 * an activity in the activity stack whose type is not excluded and finishes it when
 * ReaderUtils.isNotExcludedActivity allows. ShakeShareFilter and ExcludedTypeFilter are the two
 * filters it passes to that lookup.
 */
package com.nd.android.pandareader;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.nd.android.pandareader.bookread.pdf.view.PdfViewActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.favorite.FavoriteDb;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;

final class OpenDownloadListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	private final DownloadData downloadData;
	OpenDownloadListener(BaseActivity activity, DownloadData downloadData) {
		this.activity = activity;
		this.downloadData = downloadData;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(downloadData != null) {
			String filePath = downloadData.getSavePath();
			// The extension check ignores case, so "Book.PDF" also opens in the viewer.
			if(!TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".pdf")) {
				// begin check
				BaseActivity aliveAct = null;
				// Stays 0 when no favorite exists for this path or the lookup fails, so the viewer
				// then opens at page 0.
				int page = 0;
				FavoriteDb db = null;
				try {
					db = new FavoriteDb();
					db.open();
					FavoriteItem fav = db.getFavorite(filePath);
					if(fav != null) {
						page = fav.getPage();
					}
				}
				catch(Exception e) {
					LogUtils.error(e);
				}
				finally {
					db.close();
				}
				// A ShakeShareActivity found in the stack becomes the context for opening the PDF;
				// otherwise the activity that showed the dialog is used.
				aliveAct = ActivityStack.getInstance().findMatchingActivity(new ShakeShareFilter(this));
				aliveAct = (aliveAct == null) ? activity : aliveAct;
				// end check
				// open pdf file directly
				PdfViewActivity.openFile(aliveAct, filePath, page);
			}
			else {
				// for download data, just show it in file browser
				FileBrowserHelper.getInstance(activity).showFile(new File(filePath));
			}
			// finish the top activity unless its type is excluded
			BaseActivity topAct = ActivityStack.getInstance().findMatchingActivity(new ExcludedTypeFilter(this));
			if(ReaderUtils.isNotExcludedActivity(topAct)) {
				topAct.finish();
			}
		}
	}
}
