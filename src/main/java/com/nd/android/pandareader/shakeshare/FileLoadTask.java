/*
 * Produces the File[] for one load and posts it to the controller's loadHandler as message 7040,
 * where FileListHandler rebuilds the list.
 */
package com.nd.android.pandareader.shakeshare;

import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;

import java.io.File;

final class FileLoadTask implements Runnable {
    final FileListController controller;
    private final File directory;

    FileLoadTask(FileListController controller, File file) {
        this.controller = controller;
        this.directory = file;
    }

    @Override
    public final void run() {
    	// loading stays true until FileListHandler handles the result.
    	this.controller.loading = true;
    	File[] files = null;
    	if (this.controller.searchMode) {
    		files = FileBrowserHelper.listSearchResults(this.directory, this.controller.searchKeyword);
    	} else {
    		files = this.controller.fileOpener.listDirectory(this.directory, -1, this.controller.searchMode);
    	}

    	// A null listing becomes an empty array, so the handler always gets an array; for example,
    	// a folder that cannot be listed shows no rows.
    	if (files == null) {
    		files = new File[0];
    	}
    	this.controller.loadHandler.sendMessage(this.controller.loadHandler.obtainMessage(7040, files));
    }
}
