/*
 * Connects the file-list controller to the select-file screen. It shows the selected count, shows
 * or hides the back button and header label by whether the folder is top-level, and stores the
 * current path on the activity.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

final class SelectFileCallback implements SelectionListener {
    final SelectFileActivity activity;

    SelectFileCallback(SelectFileActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void updateSelectedCount() {
		// The count is read back from the activity's fileBrowser, so that field must be set before
		// the first selection change.
		TextView countView = (TextView) activity.findViewById(R.id.tv_selected_count);
		countView.setText(this.activity.getResources().getString(R.string.shakeshare_selected_count,	
				this.activity.fileBrowser.getSelectedCount()));
	}

	@Override
	public final void updateTitle(File curFolder) {
		// At a top-level folder the back button is hidden and the label shows the shelf title.
		// Deeper folders show the back button and the folder's own name.
		boolean isRoot = FileBrowserHelper.isTopLevelDir(curFolder);
		
		if (isRoot)
		{
			TextView btn = (TextView) activity.findViewById(R.id.common_back);
	        // Both views are optional in the layout, and a missing one is skipped.
	        if (btn != null) {
	            btn.setVisibility(View.GONE);
	        }
		}
		else
		{
			TextView btn = (TextView) activity.findViewById(R.id.common_back);
	        if (btn != null) {
	            btn.setVisibility(View.VISIBLE);
	        }
		}
	
		// 左上角的标签
        if (activity.findViewById(R.id.name_label) != null) {
        	if (isRoot)
        	{
                ((TextView)activity.findViewById(R.id.name_label)).setText(activity.getString(R.string.shelf_title));
        	}
        	else
        	{
                ((TextView)activity.findViewById(R.id.name_label)).setText(curFolder.getName());
        	}
        }
	}

	@Override
	public final void setCurrentPath(String path) {
		activity.currentPath = path;
	}
}
