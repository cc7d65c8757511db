/*
 * AsyncTask that gathers books not yet finished, first from reading history and then by walking
 * the storage root for files. It delivers them in batches of ten through publishProgress to the
 * subclass's onBooksFound on the UI thread, and calls onScanComplete at the end. onPreExecute must
 * run first, since it creates the pending list and file filter and normalizes the keyword.
 * keyword, title and fileType describe a book that is left out of the results. History hits are
 * also recorded so that files already listed from history aren't reported twice.
 */
package com.nd.android.pandareader.bookread.text;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.bookread.ndlcache.BookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareader.bookread.text.model.UnfinishedBook;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.plugin.PlugInHelper;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 扫描未读完的书籍
 */
public abstract class UnfinishedScanTask extends AsyncTask {
	
	/**
	 * Books found since the last flush; created in onPreExecute, cleared after each batch and set
	 * to null when doInBackground ends.
	 */
	private ArrayList pendingBooks;
    private FileFilter fileFilter;
    
    private String keyword;
	private String title;
	/**
	 * Type of the excluded book on the 0 to 3 file-type scale that doInBackground maps to ndl
	 * resource types.
	 */
	private int fileType = -1;
    
    public UnfinishedScanTask(String keyword, String title, int fileType) {
        this.keyword = keyword;
        this.title = title;
        this.fileType = fileType;
    }
    
    // ----------------------------------------------------------------
    // 工具方法

    private static int parseTypeCode(BookInfo ndl) {
        // Stays -1 for null info or a resource type that doesn't parse as an integer, such as
        // "abc"; the parse exception is only logged.
        int typeCode = -1;
        try {
            if (ndl != null) {
                typeCode = Integer.parseInt(ndl.getResType());
            }
        }
        catch (Exception e) {
            LogUtils.debug(e);
        }
        return typeCode;
    }

    private static boolean shouldFlush(int count) {
        // True on every tenth find: counts 10, 20 and 30 flush, 11 does not; callers increment
        // before they check, so 0 never reaches it.
        return count % 10 == 0;
    }
    
    /**
     * Matches a history item with the same book type and a title equal ignoring case; items with
     * an empty title never match.
     */
    private static boolean containsBook(ArrayList list, int type, String title) {
    	boolean result = false;
        if (list != null && list.size()> 0) {
            for (int i = 0; i < list.size(); i++) {
            	FavoriteItem item = (FavoriteItem) list.get(i);
            	String itemTitle = item.getTitle();
                if (!TextUtils.isEmpty(itemTitle) && (item.getBookType() ==  type) && itemTitle.equalsIgnoreCase(title)) {
                    return true;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Compares each item's normalized path, ignoring case, with a path the caller has already
     * normalized.
     */
    private static boolean containsPath(ArrayList list, String full) {
    	boolean result = false;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
            	String path = StoragePaths.normalizePath(((FavoriteItem)list.get(i)).getPath());
                if (!TextUtils.isEmpty(path) && path.equalsIgnoreCase(full)) {
                    return true;
                }
            }
            
        }
        return result;
    }

    // ----------------------------------------------------------------
    // AsyncTask 方法实现

    

    private void publishBatch() {
        // The pending list is copied into an array so the caller can clear the list right after;
        // passing the UnfinishedBook[] straight as the Object... argument keeps its runtime type,
        // which lets onProgressUpdate cast it back.
        if (pendingBooks != null && !pendingBooks.isEmpty()) {
        	UnfinishedBook books[] = new UnfinishedBook[pendingBooks.size()];
            publishProgress(pendingBooks.toArray(books));
        }
    }
    
    /**
     * Reads history rows from FavoriteStore into FavoriteItems by fixed column index. It returns
     * null for a null cursor, for no rows, or for an exception before the list is made; an
     * exception partway through returns the rows read so far. The store is closed in every case.
     */
    private static ArrayList loadUnfinishedBooks() {
    	FavoriteStore favoriteStore = new FavoriteStore();
    	ArrayList history = null;
    	Cursor cursor = null;
    	int size = 0;
        try {
        	favoriteStore.open();
            cursor = favoriteStore.queryHistory(true);
            if (null != cursor) {
                size = cursor.getCount();
                if(size>0){ 
                	history = new ArrayList();
                    cursor.moveToFirst(); 
                    for (int i = 0; i < size; ++i) { 
                    	String path = cursor.getString(0);
                    	String title = cursor.getString(11);
                    	int bookType = cursor.getInt(16);
                    	FavoriteItem item = new FavoriteItem();
                    	String resolved = StoragePaths.resolvePath(path);
                    	// A null resolution keeps the raw stored path.
                    	if (resolved != null) {
                    		path = resolved;
                    	}
                    	item.setPath(path);
                    	item.setChapterIndex(cursor.getInt(9));
                    	item.setLocation(cursor.getLong(2));
                    	item.setReadTime(cursor.getLong(5));
                    	item.setBookName(cursor.getString(1));
                    	item.setSectionOffset(cursor.getInt(3));
                    	item.setEncoding(cursor.getInt(15));
                    	item.setChapterName(cursor.getString(8));
                    	item.setReadPercent(cursor.getInt(7));
                    	item.setBookId(cursor.getString(11));
                    	item.setResourceUrl(cursor.getString(14));
                    	item.setPageIndex(cursor.getInt(4));
                    	item.setTitle(title);
                    	item.setBookType(bookType);
                        history.add(item); 
                        cursor.moveToNext();
                    }
                    
                }	
            }
        } catch (Exception e) {
            LogUtils.debug(e);
        } finally {
        	favoriteStore.close();
        }
        return history;
    }
    
    protected abstract void onScanComplete();
    
	protected abstract void onBooksFound(UnfinishedBook... values);
  
	protected Object doInBackground(Object... params) {
        int searchCount = 0;
        ArrayList highlightList = new ArrayList();
        // 扫描阅读记录中未读完的记录
        ArrayList unfinishedBook = loadUnfinishedBooks();

        if (unfinishedBook != null && !unfinishedBook.isEmpty()) {
            int size = unfinishedBook.size();
            for (int i = 0; i < size; i++) {
            	FavoriteItem f = ((FavoriteItem)unfinishedBook.get(i));
            	String fileName = keyword;
                int fileCategory = fileType;
                String fileLabel = title;
                boolean bIsMatch = false;
                if (f!= null) {
	                // Entries at 100 percent or more are finished and never listed.
	                if( f.getReadPercent() >= 100){
	                	bIsMatch = false;	
	                } 
	                else {
						String fileFullPath =StoragePaths.normalizePath(f.getPath()); 
						String label = f.getTitle();
						int category = f.getBookType();
						
		                // With a title set, only the entry with the same type and the same title,
		                // ignoring case, is left out, and the keyword is not checked. Otherwise
		                // the entry whose path equals the keyword is left out, and so are PDFs
		                // unless the pdfparser plug-in state is 2. With neither set, every
		                // unfinished entry is listed.
		                if (!TextUtils.isEmpty(fileLabel)) {
							if ((fileCategory == category)&&(fileLabel.equalsIgnoreCase(label))) {
		                        bIsMatch = false;
							}
							else{
								bIsMatch = true;
							}
		                }
						else if (!TextUtils.isEmpty(fileName)) {
							if (fileName.equalsIgnoreCase(fileFullPath)) {
				                bIsMatch = false;
							} 
		                    else if (fileFullPath.toLowerCase().endsWith(".pdf") 
		                    		&& PlugInHelper.getPluginState(1, "pdfparser") != 2 ) {
		                    	bIsMatch = false;//需要判断插件
		                    }
							else
							{
								bIsMatch = true;
							}
						}
						else {
							bIsMatch = true;
						}
	                }
                }
                if (bIsMatch) {
                	// Listed history entries also go into highlightList so that the file walk can
                	// skip the same book.
                	pendingBooks.add(new UnfinishedBook(f, null));
                	highlightList.add(f);
                    searchCount++;
                    if (shouldFlush(searchCount)) {
                        publishBatch();
                        pendingBooks.clear();
                    }
                }
            }
        }
        // 扫描未读完的文本文件
        Stack st = new Stack(); 
        // Depth-first walk from the storage root with an explicit stack instead of recursion;
        // children are pushed in listing order and popped in reverse.
        st.push(new File(StoragePaths.getRootPath())); 
        while(!st.isEmpty())       
        { 
        	File dst = (File)(st.pop());
        	boolean bIsMatch = false;
        	if(dst!= null && dst.exists()){
                if (dst.isDirectory()) {
                    // Listings go through ScanFileFilter, so only entries it accepts are visited
                    // at any depth; a listing that returns null is skipped.
                    File[] temp = dst.listFiles(fileFilter);
                    if (temp != null && temp.length > 0) {
                        for (int i = 0; i < temp.length; i++) { 
                        	st.push(temp[i]); 
                        } 
                    }
            	}
            	else{	
            		String fileName = keyword;
			        int fileCategory = fileType;
			        String fileLabel = title;
			        int ndlCategory = -1;
			        BookInfo bi = null;
			        // 将选择的文件类型换算为ndl资源类型
			        switch (fileCategory) {
			            // 0 becomes 5, 1 becomes 11, 2 becomes 8 and 3 becomes 6; any other value,
			            // including the default -1, leaves -1.
			            case 0:
			            	ndlCategory = 5;
			                break;
			            case 1:
			            	ndlCategory = 11;
			                break;
			            case 2:
			            	ndlCategory = 8;
			                break;
			            case 3:
			            	ndlCategory = 6;
			                break;
			        }
	                if (dst != null) {
	                    if (!dst.exists()) {
	                	    bIsMatch = false;
	                	    
	                	}
	                    else {
	                    String dispName = StoragePaths.normalizePath(dst.getAbsolutePath());
	                    // An .ndl file is judged by the book info read from it: it is left out
	                    // when it names the excluded title with the same type, or when history
	                    // already holds a book with that title and type; an ndl whose info can't
	                    // be read is listed.
	                    if (dispName.toLowerCase().endsWith(".ndl")) {
	                    	bi =
	                    		NdlBookCache.readBookInfoFromNdl(dst.getAbsolutePath());
	                	    if(bi != null){
	                	    	int resType = parseTypeCode(bi);
	                	    	String resTitle = bi.getBookName();
							    if (!TextUtils.isEmpty(fileLabel) && (ndlCategory == resType)&&(fileLabel.equalsIgnoreCase(resTitle))){
	                                bIsMatch = false;
							    }
							    else{
							    	// 将ndl资源类型换算回文件类型
							    	int category = -1;
							    	// Reverses the mapping above (5 to 0, 6 to 3, 8 to 2, 11 to 1)
							    	// so the type can be compared with history book types in
							    	// containsBook; other codes give -1.
							    	switch (resType) {
							    		case 5:
							    			category = 0;
							    			break;
							    		case 6:
							    			category = 3;
							    			break;
							    		case 8:
							    			category = 2;
							    			break;
							    		case 11:
							    			category = 1;
							    			break;
							    	}
							    	if (containsBook(highlightList, category, resTitle)) {
							    		bIsMatch = false;
							    	}
							    	else{
							    		bIsMatch = true;
							    	}
							    }
	                	    }
	                	    else{
	                		    bIsMatch = true;
	                	    }
	                    }
	                    else{
	            		    // With a keyword, the keyword path itself, PDFs without the plug-in in
	            		    // state 2, and paths already listed from history are left out; without
	            		    // a keyword only the history check applies, so PDFs are listed
	            		    // whatever the plug-in state.
	            		    if (!TextUtils.isEmpty(fileName)){
	        			        if (fileName.equalsIgnoreCase(dispName)){
	        				        bIsMatch = false;
	        			        } 
	        			        else if (dispName.toLowerCase().endsWith(".pdf") 
	                              && PlugInHelper.getPluginState(1, "pdfparser") != 2 ) {
	                            	bIsMatch = false;//需要判断插件
	                            }
	        			        else if(containsPath(highlightList, dispName)){
	        			        	bIsMatch = false;
	        			        }
	        			        else{
	        				        bIsMatch = true;
	        			        }
	        			    }
            		        else{
	        			        bIsMatch = !containsPath(highlightList, dispName);
            		        }

	                    }
	                    }
	                }
	        	}
        		if (bIsMatch) {
        			// Files found here are not added to highlightList, so later files are checked
        			// only against history entries.
        			pendingBooks.add(new UnfinishedBook( null, dst));
                    searchCount++;
                    if (shouldFlush(searchCount)) {
                        publishBatch();
                        pendingBooks.clear();
                    }
                }
            }
        }
        // Publishes the last partial batch: 23 finds go out as 10, 10 and then these 3.
        if (pendingBooks != null && !pendingBooks.isEmpty()) {
            publishBatch();
            pendingBooks.clear();
        }
        pendingBooks = null;
           
        return true;
    }

	@Override
    protected void onCancelled() {
        super.onCancelled();
    }
	
    protected void onPostExecute(Object result) {
        onScanComplete();
    }

    /**
     * Runs on the UI thread before doInBackground; the keyword is normalized only when it isn't a
     * valid ReaderLocation, so location strings are compared exactly as given.
     */
    protected void onPreExecute() {
        pendingBooks = new ArrayList();
        fileFilter = new ScanFileFilter(this);
        if (!TextUtils.isEmpty(keyword)) {
            if (!new ReaderLocation(keyword).isValid()) {
                keyword = StoragePaths.normalizePath(keyword);
            }
        }
    }

    protected void onProgressUpdate(Object... values) {
        // values is the UnfinishedBook[] passed by publishBatch, which is why this cast holds.
        onBooksFound((UnfinishedBook[]) values);
    }
    
}
