/*
 * Handles taps on the share file list. A tap on a folder moves into it or up a level. A tap on a
 * file toggles its selection, within a per-file and a total size limit. Selection lives in the
 * controller's selectedFiles map, keyed by path, and in the byte total selectedSize. The listener
 * is told to refresh its count after each change. A set ignoreClicks flag swallows one tap and
 * clears itself, and taps during loading are dropped.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FileListController controller;
	
	FileItemClickListener(FileListController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The else branch below resets ignoreClicks, so only the one tap after it was set is
		// swallowed.
		if (!this.controller.ignoreClicks) {
			if (!this.controller.loading) {
				// In search mode the entries carry full paths, except row 0, which is the
				// result-count title row. That row and normal browsing build the path from
				// currentDir plus the entry name instead.
				File file = ((this.controller.searchMode) && (position > 0))
						? new File(((FileEntry)this.controller.items.get(position)).getPath())
						: new File(this.controller.currentDir.getAbsolutePath() + '/' + ((FileEntry)this.controller.items.get(position)).getName());
				
				if (file.isDirectory()) {
					// Tapping the search title row at position 0 does nothing.
					if ((this.controller.loading == true) || ((this.controller.searchMode) && (position == 0)))
					{
						// 如果已经在加载中，或者是在搜索模式下点击了标题栏
					} else {
						if (this.controller.loading) {
							return;
						}
						
						// Setting loading first blocks further taps until navigateTo clears it
						// again.
						this.controller.loading = true;
						String name = ((FileEntry)this.controller.items.get(position)).getName();
						// The up-level row is recognised by its localized label, not by its path.
						if (name.equals(this.controller.activity.getString(R.string.menu_up_level))) {
							this.controller.goUp();
						} else {
							File target;
							if (this.controller.searchMode)
								target = new File(((FileEntry)this.controller.items.get(position)).getPath());
							else
								target = new File(this.controller.currentDir.getAbsolutePath() + '/' + name);
							
							if (target.exists()) {
								this.controller.selectedIndex = position;
								if (target.isDirectory())
									this.controller.navigateTo(target);
								else
									((FileEntry)this.controller.items.get(position)).setChecked(!((FileEntry)this.controller.items.get(position)).isChecked());
								
								return;
							}

							// A missing target shows a toast unless it is row 0. Loading is then
							// cleared so that taps work again.
							if (position > 0)
							{
								Toast.makeText(this.controller.activity, this.controller.activity.getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
							}
						}
						this.controller.loading = false;
					}
				}
				else
				{
					// The file is checked against maxFileSize first. Only paths not yet selected
					// are also checked against the total. Example: with a 100 MB total and 90 MB
					// selected, a new 20 MB file is refused, but deselecting an already selected
					// file is not blocked by the total.
					if (file.length() > this.controller.maxFileSize) {
						ToastUtil.showFormatted(R.string.shakeshare_exceed_maxsize_hint, new Object[] { BookFileUtils.formatSize(this.controller.maxFileSize) });
					} else if ((!this.controller.selectedFiles.containsKey(((FileEntry)this.controller.items.get(position)).getPath())) && ((file.length() + this.controller.selectedSize > this.controller.maxTotalSize))) {
						ToastUtil.showFormatted(R.string.shakeshare_exceed_totalsize_hint, new Object[] { BookFileUtils.formatSize(this.controller.maxTotalSize) });
					} else {
						((FileEntry)this.controller.items.get(position)).setChecked(!((FileEntry)this.controller.items.get(position)).isChecked());
						((FileViewHolder)view.getTag()).checkBox.toggle();
						
						// The containsKey guards keep selectedSize from counting a path twice or
						// subtracting a path that was never added.
						if (((FileEntry)this.controller.items.get(position)).isChecked()) {
							if (!this.controller.selectedFiles.containsKey(((FileEntry)this.controller.items.get(position)).getPath())) {
								this.controller.selectedFiles.put(((FileEntry)this.controller.items.get(position)).getPath(), ((FileEntry)this.controller.items.get(position)).getName());
								if (this.controller.listener != null)
								{
									this.controller.listener.updateSelectedCount();
								}
								this.controller.selectedSize += file.length();
							}
						} else if (this.controller.selectedFiles.containsKey(((FileEntry)this.controller.items.get(position)).getPath())) {
							this.controller.selectedFiles.remove(((FileEntry)this.controller.items.get(position)).getPath());
							if (this.controller.listener != null)
							{
								this.controller.listener.updateSelectedCount();
							}
							this.controller.selectedSize -= file.length();
						}
					}
				}
			}
		}
		else {
			this.controller.ignoreClicks = false;
		}
	}
}
