package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

/**
 * Directory rows navigate. File rows toggle selection, refused when the file is over the per-file
 * cap or would push the running total past the overall cap.
 */
final class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FileListController controller;
	
	FileItemClickListener(FileListController paramFileListController) {
		this.controller = paramFileListController;
	}
	
	@Override
	public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
		// A click arriving while ignoreClicks is set is swallowed, and the flag is cleared so the
		// next click goes through.
		if (!this.controller.ignoreClicks) {
			if (!this.controller.loading) {
				File localFile1 = ((this.controller.searchMode) && (paramInt > 0))
						? new File((String)((FileEntry)this.controller.items.get(paramInt)).getPath())
						: new File(this.controller.currentDir.getAbsolutePath() + '/' + ((FileEntry)this.controller.items.get(paramInt)).getName());
				
				if (localFile1.isDirectory()) {
					// In search mode row 0 is the result-count header and is not a real entry.
					if ((this.controller.loading == true) || ((this.controller.searchMode) && (paramInt == 0)))
					{
						// 如果已经在加载中，或者是在搜索模式下点击了标题栏
					} else {
						if (this.controller.loading) {
							return;
						}
						
						this.controller.loading = true;
						String localObject = ((FileEntry)this.controller.items.get(paramInt)).getName();
						// The "up level" row is matched by its display text, not by position.
						if (localObject.equals(this.controller.activity.getString(R.string.menu_up_level))) {
							this.controller.goUp();
						} else {
							File localFile2;
							if (this.controller.searchMode)
								localFile2 = new File((String)((FileEntry)this.controller.items.get(paramInt)).getPath());
							else
								localFile2 = new File(this.controller.currentDir.getAbsolutePath() + '/' + (String)localObject);
							
							if (localFile2.exists()) {
								this.controller.selectedIndex = paramInt;
								if (localFile2.isDirectory())
									this.controller.navigateTo(localFile2);
								else
									((FileEntry)this.controller.items.get(paramInt)).setChecked(!((FileEntry)this.controller.items.get(paramInt)).isChecked());
								
								return;
							}

							// Row 0 is skipped because in search mode it is the header row.
							if (paramInt > 0)
							{
								Toast.makeText(this.controller.activity, this.controller.activity.getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
							}
						}
						this.controller.loading = false;
					}
				}
				else
				{
					if (localFile1.length() > this.controller.maxFileSize) {
						ToastUtil.showFormatted(R.string.shakeshare_exceed_maxsize_hint, new Object[] { BookFileUtils.formatSize(this.controller.maxFileSize) });
					} else if ((!this.controller.selectedFiles.containsKey(((FileEntry)this.controller.items.get(paramInt)).getPath())) && ((localFile1.length() + this.controller.selectedSize > this.controller.maxTotalSize))) {
						ToastUtil.showFormatted(R.string.shakeshare_exceed_totalsize_hint, new Object[] { BookFileUtils.formatSize(this.controller.maxTotalSize) });
					} else {
						((FileEntry)this.controller.items.get(paramInt)).setChecked(!((FileEntry)this.controller.items.get(paramInt)).isChecked());
						((FileViewHolder)paramView.getTag()).checkBox.toggle();
						
						if (((FileEntry)this.controller.items.get(paramInt)).isChecked()) {
							if (!this.controller.selectedFiles.containsKey(((FileEntry)this.controller.items.get(paramInt)).getPath())) {
								this.controller.selectedFiles.put((String)((FileEntry)this.controller.items.get(paramInt)).getPath(), (String)((FileEntry)this.controller.items.get(paramInt)).getName());
								if (this.controller.listener != null)
								{
									this.controller.listener.updateSelectedCount();
								}
								// selectedSize is changed only together with the map, so it stays
								// the sum of the lengths of the selected files.
								this.controller.selectedSize += localFile1.length();
							}
						} else if (this.controller.selectedFiles.containsKey(((FileEntry)this.controller.items.get(paramInt)).getPath())) {
							this.controller.selectedFiles.remove((String)((FileEntry)this.controller.items.get(paramInt)).getPath());
							if (this.controller.listener != null)
							{
								this.controller.listener.updateSelectedCount();
							}
							this.controller.selectedSize -= localFile1.length();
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
