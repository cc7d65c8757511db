/*
 * Handles the "listenonline" action by opening a book from a chapter file already on disk, or by
 * loading the chapter online. openBook runs the base step and a shelf-capacity check, then saves
 * book info on new-thread calls. It clears the book's update flag when the current file has no
 * bookshelf record. It then branches: open type 1 uses the stored file info, type 2 the session
 * info, a non-numeric chapter index falls back to the favorite record, and a numeric one loads
 * that chapter. Local .txt files open TextViewerActivity and .gif files open VipImage; every other
 * case goes through openChapterOnline and a ChapterLoader.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareader.bookread.ndlcache.NdlDatabase;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.common.BookLookup;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.novelzone.CatalogManager;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareaderlib.bookmark.model.BookmarkData;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

public class ListenOnlineNdAction extends ReadMetaNdAction{

	@Override
	public final String getActionName() {
		return "listenonline";
	}

	int chapterType;
	BookmarkData fileInfo;
	Chapter chapterInfo1;
	CatalogManager catalogManager;
	/**
	 * Copy of openBook's newThread flag; the .txt branches read it to add the auto-scroll keys.
	 */
	boolean autoScroll;
    
	/***
	 * 在线打开章节
	 * @param handler 消息处理对象，可为null
	 * @param ndAction NdAction对象，保存章节跳转信息
	 * @param book 书籍信息
	 * @param chapterIndex 章节号
	 * @param fileInfo 阅读位置信息，可为null
	 */
    private void openChapterOnline(ActionHandler handler, NdActionLink ndAction, Book book, int chapterIndex,BookmarkData fileInfo)
    {
		Activity activity = getActivity();
		// The waiting indicator and message 3102 both depend on the current activity being a
		// BaseActivity. The ChapterLoader starts in every case.
		if (activity != null && activity instanceof BaseActivity) {
			if (handler != null)
				handler.sendEmptyMessage(3102);
			((BaseActivity) activity).showWaiting(false, 1, true);  
		}
    	// ChapterLoader receives this action, the book, the chapter index and the reading
    	// position; that position is null when the book starts from a bare chapter number.
    	new ChapterLoader(this, book, chapterIndex, ndAction, fileInfo).start();    
    }

    NdActionLink actionParams;
    boolean pendingFlag;
    String chapterIndexText;
    String primevalUrl;

	@Override
	protected final void openBook(NdActionLink ndAction, ActionHandler handler, boolean newThread) {
		// autoScroll is set before anything else, so it holds this call's flag even when the
		// capacity check returns early.
		autoScroll=newThread;
		super.openBook(ndAction, handler, newThread);
        if(!ReaderUtils.checkShelfCapacity())
            return;
		Book book = BookLookup.lookupBook(ndAction.getUrl());
        // Saves book info for later only on new-thread calls with a null inherited bookFile and a
        // non-empty book id. The book's page size is passed as the chapterid argument.
        if(newThread&&bookFile==null && book.getBookId()!=null&& !book.getBookId().equals(""))
        {
            String bookname=book.getName();
            int chapterid=book.getPageSize();
            NdlBookCache.saveBookInfoLater(bookname, book.getBookId(),chapterid, ndAction.toString());
        }
        
		// This local shadows the chapterIndexText field, and only the local is read below.
		String chapterIndexText = ndAction.getChapterIndexText();

		boolean recordExists = false;
		// recordExists is true only when FileBrowserHelper.currentFile is set and
		// BookshelfCache.ensureRecord returns true for its absolute path.
		if (FileBrowserHelper.currentFile != null && BookshelfCache.ensureRecord(
				FileBrowserHelper.currentFile.getAbsolutePath(), true)) {
			recordExists = true;
		}
		// Without such a record, the book's update flag is cleared in NdlDatabase. A failure is
		// only logged, and the database is closed either way.
		if (!recordExists) {
			NdlDatabase ndlDatabase = new NdlDatabase(getActivity());
			try {
				ndlDatabase.openDatabase();
				ndlDatabase.clearUpdateFlag(book.getBookId());
			} catch (Exception e) {
				LogUtils.debug(e);
			} finally {
				ndlDatabase.closeDatabase();
			}
		}Cursor ndlCursor = null;
		ReaderUtils.setPurchaseHintHidden(true);
			// Open type 1 takes its file path from the link's file info, resolved through
			// StoragePaths. An existing file opens locally; a missing one has its chapter loaded
			// online.
			if (ndAction.getOpenType() == 1) {
				String filePath = StoragePaths.resolveWritePath(ndAction.getFileInfo().getFilePath());
				if (new File(filePath).exists()) {
					String lowerFilePath = filePath.toLowerCase();
					// Only .txt and .gif are handled, so an existing file with any other extension
					// opens nothing.
					if (lowerFilePath.endsWith(".txt")) {
						Intent data = new Intent(getActivity(), TextViewerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("absolutePath", filePath);
						bundle.putLong("location", ndAction.getFileInfo().getLocation());
						bundle.putInt("sectOffset", ndAction.getFileInfo().getSectOffset());
						bundle.putString("key_primeval_url", ndAction.getFileInfo().getPrimevalUrl());
						bundle.putInt("actualOffset", ndAction.getFileInfo().getActualOffset());

						data.putExtra("bookID", ndAction.getFileInfo().getBookId());
						data.putExtra("chapterIndex", ndAction.getFileInfo().getChapterIndex());

						// The path is cut after its last '/', so "/sd/book/1.txt" gives
						// "/sd/book/info". If that info file exists, the bundle gets "from" set to
						// "online".
						String attachDir = lowerFilePath.substring(0, lowerFilePath.lastIndexOf("/") + 1);
						String infoPath = attachDir + "info";
						if (new File(infoPath).exists())
							bundle.putString("from", "online");

						if(autoScroll){
							bundle.putBoolean("key_auto_scroll", false);
							bundle.putInt("key_auto_playbook_from_bookshop", 1);
						}							

						data.putExtras(bundle);
						// This intent is not started here. It goes to chapterHandler with what 3
						// when the current activity is an ROChapterActivity, and with what 2
						// otherwise.
						Message msg = chapterHandler.obtainMessage(getActivity() instanceof ROChapterActivity ? 3 : 2, data);
						chapterHandler.sendMessage(msg);
					} else if (lowerFilePath.endsWith(".gif")) {
						Intent data = new Intent(getActivity(), VipImage.class);
						Bundle bundle = new Bundle();
						bundle.putString("absolutePath",filePath);
						bundle.putString("key_primeval_url", ndAction.getFileInfo().getPrimevalUrl());

						String attachDir = lowerFilePath.substring(0, lowerFilePath.lastIndexOf("/") + 1);
						String infoPath  = attachDir + "info";
						if (new File(infoPath).exists())
							bundle.putString("from", "online");
						data.putExtras(bundle);	
						{
							// Inside ROChapterActivity the .gif intent becomes that activity's
							// result and the activity finishes. Elsewhere VipImage is started, and
							// a TextViewerActivity caller is finished.
							if(getActivity() instanceof ROChapterActivity){
								getActivity().setResult(Activity.RESULT_OK, data);
								getActivity().finish();
							}
							else{
								getActivity().startActivity(data);	
								if(getActivity() instanceof TextViewerActivity)
									getActivity().finish();
							}
						}


					}
				} else {
					openChapterOnline(handler,ndAction,book,ndAction.getFileInfo().getChapterIndex(),ndAction.getFileInfo() );
				}
			} else if (ndAction.getOpenType() == 2) {
				// Open type 2 always loads online, using the session info's chapter index and
				// passing the session info as the reading position.
				openChapterOnline(handler,ndAction,book,ndAction.getSessionInfo().getChapterIndex(),ndAction.getSessionInfo());
			} else if (!NumberUtils.isDigits(chapterIndexText)) { // 章节号为空或非数字（如目录标记dir）时，取收藏

				// The favorite record is queried by book id. Any exception is logged and ends the
				// action, and the cursor and store are closed in finally.
				FavoriteStore databaseStore = null;
				try {
					databaseStore = new FavoriteStore();
					databaseStore.open();
					String bookid = book.getBookId();
					book.getSiteId();
					ndlCursor = databaseStore.queryByBookId(bookid);
					// The first matching row fills a FavoriteItem that is set on the link, and the
					// link's open type becomes 0. The column indexes read here must match the
					// layout of FavoriteStore's query.
					if (ndlCursor != null && ndlCursor.getCount() > 0) {
						ndlCursor.moveToFirst();
						FavoriteItem item = new FavoriteItem();

						//判断文件是否存在,如果存在就用文件打开
						String filePath =StoragePaths.resolveWritePath(ndlCursor.getString(0));
						item.setFilePath(filePath);
						item.setFlag(ndlCursor.getInt(7));
						item.setUpdateTime(ndlCursor.getLong(5));
						item.setLocation(ndlCursor.getLong(2));
						item.setBookName(ndlCursor.getString(1));
						item.setSectOffset(ndlCursor.getInt(3));
						item.setActualOffset(ndlCursor.getInt(15));
						item.setChapterName(ndlCursor.getString(8));
						item.setChapterIndex(ndlCursor.getInt(9));
						item.setCoverUrl(ndlCursor.getString(13));
						item.setPrimevalUrl(ndAction.toString());
						item.setProgress(ndlCursor.getInt(4));
						ndAction.setFavoriteItem(item);
						ndAction.setOpenType(0);

						// An existing .txt or .gif opens locally as in open type 1, but the
						// activity starts directly instead of through chapterHandler. A missing
						// file loads the favorite's chapter online.
						if(new File(filePath).exists()){
							String lowerFilePath = filePath.toLowerCase();

							if (lowerFilePath.endsWith(".txt")) {
								Intent data = new Intent(getActivity(), TextViewerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("absolutePath",filePath);
								bundle.putLong("location", ndlCursor.getLong(2));
								bundle.putInt("sectOffset", ndlCursor.getInt(3));
								bundle.putString("key_primeval_url", ndAction.toString());
								bundle.putInt("actualOffset", ndlCursor.getInt(15));

								data.putExtra("bookID", book.getBookId());
								data.putExtra("chapterIndex", ndAction.getChapter().getChapterIndex());

								String attachDir = filePath.substring(0, lowerFilePath.lastIndexOf("/") + 1);
								String infoPath = attachDir + "info";
								if (new File(infoPath).exists())
									bundle.putString("from", "online");

								if(autoScroll){
									bundle.putBoolean("key_auto_scroll", false);
									bundle.putInt("key_auto_playbook_from_bookshop", 1);
								}

								data.putExtras(bundle);
								getActivity().startActivity(data);
								if(getActivity() instanceof TextViewerActivity)
									getActivity().finish();
							} else if (lowerFilePath.endsWith(".gif")) {
								Intent data = new Intent(getActivity(), VipImage.class);
								Bundle bundle = new Bundle();
								bundle.putString("absolutePath", filePath);
								// Unlike the .txt case, the primeval URL here comes from column 14
								// of the favorite row, not from the link.
								bundle.putString("key_primeval_url", ndlCursor.getString(14));

								String attachDir = lowerFilePath.substring(0, lowerFilePath.lastIndexOf("/") + 1);
								String infoPath = attachDir + "info";
								if (new File(infoPath).exists())
									bundle.putString("from", "online");
								data.putExtras(bundle);
								getActivity().startActivity(data);
								if(getActivity() instanceof TextViewerActivity)
									getActivity().finish();
							}
						} else {
							openChapterOnline(handler, ndAction, book, item.getChapterIndex(),item);
						}

					} else {
						// With no favorite record, the book opens online from chapter 0 with no
						// reading position.
						openChapterOnline(handler,ndAction,book,0,null);
					}
				} catch (Exception e) {
					LogUtils.error(e);
				} finally {
					if (ndlCursor != null) {
						ndlCursor.close();
						ndlCursor = null;
					}
					if (databaseStore != null)
						databaseStore.close();
				}
			} else {
				// Only digits reach here: text that is not numeric took the favorite branch above.
				openChapterOnline(handler,ndAction,book, Integer.parseInt(chapterIndexText),null);
			}
	}
	
	String lastChapterId = null;
	
    /**
     * Both handlers are created for each action instance and given this object. chapterHandler
     * receives the .txt intents built by open type 1.
     */
    Handler loadHandler = new LoadHandler(this);
    private final int loadingDialogId = 332;
    Handler chapterHandler = new ChapterHandler(this);  
    boolean loadDone = false;
    Book book;
}
