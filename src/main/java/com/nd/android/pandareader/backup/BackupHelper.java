/*
 * Converts reading data between XML backup documents, the local favorite, note, history and
 * bookshelf stores, and the files on storage. The parse methods turn DOM node lists into
 * FavoriteItem, BookMark, BookNoteItem and BookItem lists. The matching save methods write those
 * lists into the stores, deleting and re-inserting rows according to each entry's delete flag, its
 * sync flag and whether the import carries timestamps. The load methods read the stores back into
 * the same model types through cursors. collectFiles gathers candidate files that scanBooks then
 * turns into shelf items. The instance's maxFileSize caps scanBooks and is replaced by
 * parseDownloadResponse whenever a server response carries a "maxsize".
 */
package com.nd.android.pandareader.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.bookshelf.BookItem;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.bookshelf.BookShelfFileFilter;
import com.nd.android.pandareader.bookshelf.BookStatus;
import com.nd.android.pandareader.bookshelf.BookshelfManager;
import com.nd.android.pandareader.bookshelf.DisplayResult;
import com.nd.android.pandareader.bookshelf.synchro.SyncState;
import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.parser.ndb.BookInfo;
import com.nd.android.pandareaderlib.parser.ndb.BookPosition;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.parser.umd.BookDocument;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class BackupHelper
{
	/**
	 * Byte cap for files scanBooks accepts; 31457280 is 30 * 1024 * 1024. Phase 1 of scanBooks
	 * keeps files up to and including this size, while phase 2 needs a size strictly below it. It
	 * is per instance and changes through setMaxFileSize or a "maxsize" value other than -1 in
	 * parseDownloadResponse.
	 */
	private long maxFileSize = 31457280; // 30MB
	/**
	 * Linear search that returns the first index whose pathHash equals bookHash, so with duplicate
	 * hashes the earliest entry wins. It returns -1 for an empty or null hash, a null list, or no
	 * match. Because equals is called on bookHash, entries with a null pathHash simply never
	 * match.
	 */
	private static int indexOfBookByHash(final String bookHash, final ArrayList<BookItem> books)
	{
		if(StringUtils.isEmpty(bookHash) || books == null)
		{
			return -1;
		}
		final int count = books.size();		
		for(int index =0; index < count; index++)
		{
			if(bookHash.equals(books.get(index).pathHash))
			{
				return index;
			}
		}		
		return -1;
	}
	
    /**
     * Wraps path verbatim in one of four ndaction forms chosen by bookType 0 to 3; for example
     * type 2 with "a.ndb" gives "ndaction:readbook('a.ndb')". Any other type, including the -1
     * that parsers use when "type" is missing, yields "", and the caller then stores that empty
     * string as the book URL.
     */
    private static String buildActionUrl(final int bookType, final String path)
    {
        String actionUrl = "";
        switch(bookType)
        {
            case 0:
                actionUrl = "ndaction:readonline('" + path + "')";
                break;
    
            case 1:
                actionUrl = "ndaction:readcomic('" + path + "')";
                break;
    
            case 2:
                actionUrl = "ndaction:readbook('" + path + "')";
                break;
    
            case 3:
                actionUrl = "ndaction:readmag('" + path + "')";
                break;
        }
    
        return actionUrl;
    }

    /**
     * Type 0 builds "/download/<name>/<chapter>" from plain strings. Types 1 to 3 pass a fixed
     * per-type code and the numeric bookId to ReaderLocation.encode. Integer.parseInt throws
     * NumberFormatException for an empty or non-numeric bookId, and none of the parse methods
     * catch it, so one bad entry ends the whole parse. Other types give "".
     */
    private static String buildDownloadUrl(final int bookType, final String bookId, final String bookName, final String chapter)
    {
        String downloadUrl = "";
        switch(bookType)
        {
            case 0:
                downloadUrl = "/download/" + bookName + "/" + chapter;
                break;
    
            case 1:
                downloadUrl = ReaderLocation.encode(202, Integer.parseInt(bookId), bookName);
                break;
    
            case 2:
                downloadUrl = ReaderLocation.encode(201, Integer.parseInt(bookId), bookName);
                break;
    
            case 3:
                downloadUrl = ReaderLocation.encode(203, Integer.parseInt(bookId), bookName);
                break;
    
        }
        return downloadUrl;
    }

    /**
     * When elem is itself the tag, its first child's value is returned untrimmed. Otherwise the
     * first descendant with that tag is found and the trimmed values of its child nodes are
     * joined, or the single child's value is trimmed. Any exception, such as a null elem or a
     * missing tag making item(0) null, returns strDefault, and so does a null value. An element
     * that exists but has no children goes through the joining loop and returns "" instead of the
     * default, which makes later parseInt calls on it throw.
     */
    protected static String getElementText(Element elem, String tag, String strDefault)
    {
        String strRet = strDefault;
        try
        {
            if(elem.getNodeName().equals(tag))
            {
                strRet = elem.getChildNodes().item(0).getNodeValue();
            }
            else
            {
                NodeList nl = elem.getElementsByTagName(tag);
                Element item = (Element) nl.item(0);
                NodeList values = item.getChildNodes();
                int count = values.getLength();
                if(count != 1)
                {
                    StringBuffer buffer = new StringBuffer(512);
                    for(int i = 0; i < count; i++)
                    {
                        buffer.append(values.item(i).getNodeValue().trim());
                    }
                    strRet = buffer.toString();
                } else {
                    strRet = values.item(0).getNodeValue().trim();
                }
            }
            if(strRet == null)
            {
                strRet = strDefault;
            }
        }
        catch(Exception e)
        {
        }

        return strRet;
    }
    
    /**
     * Each element node in the list becomes one FavoriteItem. The result stays null when no
     * element node is present, is empty when every element was skipped for lacking both path and
     * book id, and otherwise holds the parsed entries in document order. Number-format errors and
     * a missing "position" child escape the method uncaught.
     */
    protected static ArrayList<FavoriteItem> parseBookmarks(NodeList xmlFavorites)
    {
        ArrayList<FavoriteItem> bookmarks = null;
        int bookCount = xmlFavorites.getLength();
        for(int i = 0; i < bookCount; i++)
        {
            Node groupItem = xmlFavorites.item(i);
            // Whitespace text and comment nodes between the entries are skipped here.
            if(groupItem.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            Element groupElement = (Element) groupItem;

            FavoriteItem favorite = new FavoriteItem();
            String bookId = getElementAttribute(groupElement, "bookid", "");
            favorite.setBookId(bookId);
            String bookName = getElementAttribute(groupElement, "name", "");
            String bookHash = getElementAttribute(groupElement, "md5", "");
            favorite.setMd5(bookHash);
            // A missing or empty "del" attribute counts as 0; a non-numeric value throws out of
            // the method.
            favorite.setDelFlag(Integer.parseInt(getElementAttribute(groupElement, "del", "0")));
            String bookPath = getElementText(groupElement, "path", "");
            // The stored path drops its first segment, so "/lib/Download/1.ndb" is kept as
            // "/Download/1.ndb".
            bookPath = stripLeadingSegment(bookPath);
            favorite.setPath(bookPath);
            String realChapter = getElementText(groupElement, "chapter", "");
            favorite.setChapterName(realChapter);
            favorite.setChapterIndex(Integer.parseInt(getElementText(groupElement, "chapterindex", "0")));
            // The shift text may end in a percent sign: "42.6%" is cut to "42.6" and rounded to
            // 43. An empty value becomes 0, while a value such as "abc" throws
            // NumberFormatException.
            String favPercent = getElementText(groupElement, "shift", "");
            if(favPercent.contains("%"))
            {
                favPercent = favPercent.substring(0, favPercent.indexOf("%"));
            }
            favorite.setPercent(Math.round(Float.parseFloat(StringUtils.isEmpty(favPercent) ? "0" : favPercent)));
            String timeStr = getElementText(groupElement, "timestr", "");
            favorite.setTimeStr(timeStr);

            // The entry must contain a "position" element. If it is absent the cast yields null
            // and reading its children throws, which aborts the parse.
            Element positionElement = (Element) groupElement.getElementsByTagName("position").item(0);
            String bookUrl = "";
            NodeList urls = positionElement.getChildNodes();

            // The URL is the trimmed text of every child of the position element, joined without
            // separators.
            for(int urlPos = 0; urlPos < urls.getLength(); urlPos++)
            {
                bookUrl += urls.item(urlPos).getNodeValue().trim();
            }

            // For .cbr and .cbz paths the "begin" value is a page index; for every other path it
            // is the begin offset. The suffix check is case-sensitive.
            if(isComicArchive(favorite.getPath()))
            {
                int begin = Integer.parseInt(getElementText(groupElement, "begin", "0"));
                favorite.setPageIndex(begin);
            }
            else
            {
                int begin = Integer.parseInt(getElementText(groupElement, "begin", "0"));
                favorite.setBeginOffset(begin);
            }

            // The link type comes from the position element's "type" attribute and defaults to -1
            // when it is absent.
            int linkType = Integer.parseInt(getElementAttribute(positionElement, "type", "-1"));

            // apply action url if the book has a book id
            if(!StringUtils.isEmpty(favorite.getBookId()))
            {
                // Only entries with a book id get an action URL. With an unknown link type the URL
                // becomes "", and the location then falls back to the path.
                bookUrl = buildActionUrl(linkType, bookUrl);
            }
            favorite.setLinkType(linkType);
            favorite.setBookUrl(bookUrl);

            if(StringUtils.isEmpty(bookName))
            {
                // When the name attribute is empty, the name is derived from the raw or wrapped
                // URL. buildDownloadUrl uses it for type 0 and the encoded forms.
                bookName = ReaderUtils.getBookName(bookUrl);
            }
            
            // Entries without a URL are located by their local path. The others use a download
            // location built from link type, book id, name and chapter.
            if(StringUtils.isEmpty(bookUrl))
            {
                favorite.setLocation(favorite.getPath());
            }
            else
            {
                favorite.setLocation(buildDownloadUrl(linkType, favorite.getBookId(), bookName, realChapter));
            }
            // The list is created before the skip test below, so input made only of skipped
            // entries returns an empty list rather than null.
            if(bookmarks == null)
            {
                bookmarks = new ArrayList<FavoriteItem>();
            }
            
            // Entries that name neither a local path nor a book id cannot be matched to a book and
            // are dropped.
            if(StringUtils.isEmpty(favorite.getPath()) && StringUtils.isEmpty(favorite.getBookId()))
            {
                continue;
            }
            
            // NDB files, UMD files with link type 0, and type 1 or 3 entries with a book id keep
            // their position as the page index. Entries without a book id also restart at chapter
            // 0.
            if(isParsableBook(favorite.getLinkType(), favorite.getFilePath(), favorite.getBookId()))
            {
                favorite.setPageIndex(favorite.getPosition());
                if(StringUtils.isEmpty(favorite.getBookId()))
                {
                    favorite.setChapterIndex(0);
                }
            }
            else if(StringUtils.isEmpty(favorite.getBookUrl())) // non-online book, adjust position if it is a NDB/UMD file
            {
                // This branch is reached for local entries that isParsableBook rejected, such as a
                // .umd file whose link type is not 0. Here the book file itself is opened to
                // recompute the begin offset and percent. A null BookInfo leaves the values parsed
                // from XML untouched.
                String localPath = favorite.getFilePath().toLowerCase();
                if(localPath.endsWith(".ndb"))
                {
                    BookInfo bookInfo = NdbBookReader.createPageLayer(new BookPosition(favorite.getFilePath(),
                        favorite.getPosition(), favorite.getBeginOffset(), favorite.getChapterIndex()));
                    if(bookInfo != null)
                    {
                        favorite.setBeginOffset((int) bookInfo.getOffset());
                        favorite.setPercent(bookInfo.getPercent());
                    }
                }
                else if(localPath.endsWith(".umd"))
                {
                    BookInfo bookInfo = BookDocument.createPageLayer(new BookPosition(favorite.getFilePath(),
                        favorite.getPosition(), favorite.getBeginOffset(), favorite.getChapterIndex()));
                    if(bookInfo != null)
                    {
                        favorite.setBeginOffset((int) bookInfo.getOffset());
                        favorite.setPercent(bookInfo.getPercent());
                    }
                }
            }
            bookmarks.add(favorite);
        }
        return bookmarks;
    }

    /**
     * Applies imported notes to the bookmark store one by one. An existing matching mark is
     * deleted when the import has no timestamps, when the note is not marked synced (sync flag
     * other than -1), or when it is flagged deleted. It is then re-inserted with sync flag -1
     * unless deleted. For example, with timestamps present, a note already carrying sync flag -1
     * and delete flag 0 is left alone. The first exception is logged and ends the loop, so later
     * notes are not applied.
     */
    protected static void saveNotes(Context context, ArrayList<BookMark> notes, boolean timeStampExists)
    {
        if(notes != null)
        {
			BookMarkManager bookmanager = new BookMarkManager();
			bookmanager.open();
            String dbname = "myCoolUserDB";
            SQLiteDatabase db = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
            try
            {
            	for(int i = 0; i < notes.size(); i++)
                {            		
            		BookMark mark = notes.get(i);
                    if(!timeStampExists || mark.getSyncFlag() != -1 || mark.getDelFlag() == 1)
                    {  
						// Deletion matches on book id, file path, position, chapter name and begin
						// offset, so a note whose offset was recomputed during parsing replaces a
						// mark at that new offset.
						bookmanager.deleteMark(mark.getBookId(), mark.getFilePath(), mark.getPosition(), mark.getChapterName(), mark.getBeginOffset());
                        
                    }
                    if(mark.getDelFlag() != 1 && (!timeStampExists || mark.getSyncFlag() != -1))
                    {
                    	// The inserted copy is marked synced. Both the store and the caller's
                    	// object carry -1 afterwards.
                    	mark.setSyncFlag(-1);
                    	bookmanager.insertMark(mark);
                    }
                }
            }
            catch(Exception e)
            {
                LogUtils.error(e);
            }
            finally
            {
                db.close();
                bookmanager.close();
            }

        }
    }

    /**
     * Copies source to dest through an 80 KiB buffer, creating dest's parent directories first.
     * Failures are logged and not reported to the caller.
     */
    protected static void copyFile(File source, File dest)
    {
        try
        {
        	LogUtils.debug("copy file : "+dest.getAbsoluteFile() + " from " + source.getAbsoluteFile());
        	// Opening the output stream with append false truncates the file, so copying a file
        	// onto itself would empty it before anything is read; equal absolute paths therefore
        	// return early.
        	if(source.getAbsoluteFile().equals(dest.getAbsoluteFile()))
        	{
        		LogUtils.debug(" copy file error: " + source.getAbsoluteFile());
        		return;
        	}
            dest.getParentFile().mkdirs();
            FileInputStream fis = new FileInputStream(source);

            FileOutputStream fos = new FileOutputStream(dest, false);
            byte[] buffer = new byte[80 * 1024];
            int noOfBytes = 0;
            while((noOfBytes = fis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, noOfBytes);
            }
            fos.flush();
            fis.close();
            fos.close();
        }
        catch(Exception e)
        {
        	LogUtils.error(e);
        }
    }


    /**
     * Applies imported shelf entries to the bookshelf manager, using the app storage directory
     * plus each entry's relative path as the file location. Entries without a last-operate time
     * are skipped, and so are entries whose path resolves outside that directory.
     */
    protected static void saveBookshelfItems(ArrayList<BookItem> bookshelfItems, BookshelfManager bookshelfManager,
        boolean timeStampExists)
    {
        if(bookshelfItems != null)
        {
            Date currentTime = new Date();
            int count = bookshelfItems.size();
            for(int index = 0; index < count; index++)
            {
                BookItem book = bookshelfItems.get(index);
                if(StringUtils.isEmpty(book.lastOperateTime))
                {
                    continue;
                }

                if(!isInsideStorageDir(book.path))
                {
                    continue;
                }
                
                // A deletion recorded at a time before now removes the book.
                if(bookshelfManager.parseTime(book.lastOperateTime) < currentTime.getTime() && book.delFlag == 1)
                {
                    bookshelfManager.deleteBook(StoragePaths.getAppStorageDir() + book.path);
                }

                // Inserts or updates happen only for imports without timestamps, for entries that
                // are not deleted or whose operate time lies in the future. With timestamps
                // present this method only deletes.
                if(!timeStampExists && (book.delFlag == 0 || bookshelfManager.parseTime(book.lastOperateTime) > currentTime.getTime()))
                {
                    bookshelfManager.updateBook(book, StoragePaths.getAppStorageDir() + book.path, false);
                }
            }
        }
    }

    /**
     * Applies imported favorites to the favorite store with the same delete and re-insert rule as
     * saveNotes. Online entries are matched by book URL and local ones by file path. The first
     * exception is logged and stops the loop, and the store is closed in every case.
     */
    protected static void saveBookmarks(ArrayList<FavoriteItem> bookmarks, boolean timeStampExists)
    {
        if(bookmarks != null)
        {
            FavoriteStore favoriteStore = new FavoriteStore();
            favoriteStore.open();
            try
            {
            	for(int i = 0; i < bookmarks.size(); i++)
                {
                	FavoriteItem fav = bookmarks.get(i);
                    if(fav.getDelFlag() == 1 || !timeStampExists || (fav.getSyncFlag() != -1 ))
                    {                    	
                        if(!StringUtils.isEmpty(fav.getBookUrl()))
                        {
                            favoriteStore.deleteFavoriteByUrl( fav.getBookUrl());
                        }
                        else
                        {
                            favoriteStore.deleteFavoriteByPath( fav.getFilePath());
                        }                        
                    }
                    if((!timeStampExists || fav.getSyncFlag() != -1) && fav.getDelFlag() != 1)
                    {
                    	fav.setSyncFlag(-1);
                        favoriteStore.insertFavorite(fav);
                    }
                    // Only entries with a book id take part in the reading-position list below.
                    if(StringUtils.isEmpty(fav.getBookId()))
                    {
                        continue;
                    }
                    
                    // For link types 0 and 2 the position record is removed when the entry is
                    // deleted or the import is untimestamped. A new one is added only for
                    // untimestamped, non-deleted imports.
                    if(fav.getLinkType() == 0|| fav.getLinkType()==2)
                    {
                        if(fav.getDelFlag() == 1 || !timeStampExists)
                        {
                        
                            favoriteStore.deletePosition( fav.getFilePath());
                        }
                        // insert to position list
                        if(!timeStampExists && fav.getDelFlag() != 1)
                        {
                            favoriteStore.insertPosition(fav);
                        }
                    }
                }
            }
            catch(Exception exp)
            {
                LogUtils.error(exp);
            }
            finally
            {
            	favoriteStore.close();
            }
        }
    }

	/**
	 * True for any .ndb path, for a .umd path only when type is 0, and for type 1 or 3 whenever
	 * the third argument is non-empty. Callers pass the book id there. For example (2, "x.umd",
	 * "") is false and (3, "", "12") is true. The suffix checks ignore case.
	 */
	private static boolean isParsableBook(int type, String path, String url)
    {
        return (!StringUtils.isEmpty(path) && (path.toLowerCase().endsWith(".ndb") || (path.toLowerCase().endsWith(
            ".umd") && type == 0)))
            || (((type == 1) || (type == 3) ? (!StringUtils.isEmpty(url)) : false));
    }
	
    /**
     * Resolves both the storage directory and storage directory plus relativePath to canonical
     * paths, which removes ".." steps and symbolic links. The target must equal the base or start
     * with base plus a separator. For example, base "/s" with "/../etc/x" resolves to "/etc/x" and
     * fails. The trailing separator keeps a sibling such as "/s2" from matching "/s". An
     * IOException counts as outside.
     */
    private static boolean isInsideStorageDir(String relativePath)
    {
        try
        {
            String baseDir = String.valueOf(StoragePaths.getAppStorageDir());
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(baseDir + relativePath).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        }
        catch(IOException e)
        {
            LogUtils.debug(e);
            return false;
        }
    }

    /**
     * Case-sensitive suffix test, so "BOOK.CBZ" is not treated as a comic archive.
     */
    private static boolean isComicArchive(String path)
    {
        return (!StringUtils.isEmpty(path))
            && (path.endsWith(".cbr") || path.endsWith(".cbz"));
    }

    /**
     * Keeps everything from the second segment on, slash included: "lib/a.ndb" becomes "/a.ndb". A
     * single-segment path such as "/a.ndb" or "a.ndb" is returned unchanged, and null or empty
     * becomes "".
     */
    private static String stripLeadingSegment(String path)
    {
        // strip "lib" or some other segment of a path such as "/lib/Download/1.ndb"
        if(StringUtils.isEmpty(path))
        {
            path = "";
        }
        else
        {
            int pos;
            if(path.charAt(0) == '/')
            {
                pos = path.indexOf('/', 1);
            }
            else
            {
                pos = path.indexOf('/', 0);
            }
            if(pos != -1)
            {
                path = path.substring(pos);
            }
        }
        return path;
    }
	
    /**
     * DOM getAttribute returns "" for an absent attribute, so absent and empty both give
     * strDefault. Exceptions are logged and also give the default.
     */
    private static String getElementAttribute(Element elem, String attr, String strDefault)
    {
        try
        {
            String value = elem.getAttribute(attr);
            if(!StringUtils.isEmpty(value))
            {
                strDefault = value;
            }
        }
        catch(Exception e)
        {
            LogUtils.debug(e);
        }
        return strDefault;
    }
    
    /**
     * Reads every favorite row through a cursor, with fixed column positions that must match
     * queryFavorites' column order. It returns null when there are no rows or when the failure
     * happens before the list exists. An exception in mid-loop is logged, and the rows read so far
     * are returned.
     */
    protected static ArrayList<FavoriteItem> loadBookmarks()
    {
        ArrayList<FavoriteItem> localFavorites = null;
        FavoriteStore db = new FavoriteStore();
        Cursor cursor = null;
        try
        {
            db.open();
            cursor = db.queryFavorites();
            if(cursor != null && cursor.getCount() > 0)
            {
                localFavorites = new ArrayList<FavoriteItem>();
                
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                	FavoriteItem favInfo = new FavoriteItem();
                	
                	favInfo.setLocation(cursor.getString(0));
                	favInfo.setPercent(cursor.getInt(7));
                	favInfo.setTimestamp(cursor.getLong(5));
                	favInfo.setDirtyTime(cursor.getLong(2));
                	favInfo.setName(cursor.getString(1));                    
                	favInfo.setPageIndex(cursor.getInt(3));
                	// The path is read after the location is set, and column 3 is read twice: as
                	// the page index and as the comic-archive begin value.
                	String favPath = favInfo.getFilePath();
                	int favtype = cursor.getInt(3);
                	int bookType = cursor.getInt(15);
                
                	// Comic archives take their begin value from column 3, the page index; all
                	// other books take it from column 15.
                	bookType = isComicArchive(favPath)? favtype:bookType;
                	favInfo.setBeginOffset(bookType);                	
                	favInfo.setChapterName(cursor.getString(8));
                	favInfo.setChapterIndex( cursor.getInt(9));
                	favInfo.setTimeStr( cursor.getString(13));
                	favInfo.setBookUrl(cursor.getString(14));
                	favInfo.setSyncFlag(cursor.getInt(4));                	
                	
                        String hasBeenAdded = cursor.getString(11);
                                       
                    favInfo.setDelFlag( cursor.getInt(17));
                    favInfo.setLinkType(cursor.getInt(16));
                    
                    // Rows with a URL are online entries: they take the book id from column 11 and
                    // an empty md5. Local rows get an empty id and a path made of "lib" plus
                    // column 0, the kind of leading segment stripLeadingSegment removes on import.
                    if(!StringUtils.isEmpty(favInfo.getBookUrl()))
                    {
                    	favInfo.setBookId(hasBeenAdded);
                        favInfo.setMd5("");
                    }
                    else
                    {
                    	favInfo.setBookId("");
                        String chkdigitalidentity = "lib" +  cursor.getString(0);
                        favInfo.setPath(chkdigitalidentity);
                    }
                        	
                    // Local rows always pass this test because their path starts with "lib", even
                    // when column 0 is null. Online rows are dropped when their book id is empty
                    // or "0" and no path is set.
                    if ((!StringUtils.isEmpty(favInfo.getBookId()) && !favInfo.getBookId().equals("0")) || 
                    	!StringUtils.isEmpty(favInfo.getPath()))
                    {
                    	localFavorites.add(favInfo);
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception exp)
        {
        	LogUtils.error(exp);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return localFavorites;
    }

    /**
     * Each element in the list describes one book through its bookid, name and md5 attributes and
     * its path text. Each of its descendant "item" elements becomes one BookMark that shares those
     * book fields. Every item needs a "position" and a "name" child element, or the parse throws.
     * The null and empty-list rules match parseBookmarks.
     */
    protected static ArrayList<BookMark> parseNotes(NodeList xmlNotes)
    {
        ArrayList<BookMark> notes = null;
        int bookCount = xmlNotes.getLength();
        for(int i = 0; i < bookCount; i++)
        {
            Node nd = xmlNotes.item(i);
            if(nd.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            Element el = (Element) nd;

            String bookId = getElementAttribute(el, "bookid", "");
            String bookName = getElementAttribute(el, "name", "");
            String bookHash = getElementAttribute(el, "md5", "");
            String bookPath = getElementText(el, "path", "");
            bookPath = stripLeadingSegment(bookPath);

            NodeList entryList = el.getElementsByTagName("item");
            for(int j = 0; j < entryList.getLength(); j++)
            {
                Node groupItem = entryList.item(j);

                if(groupItem.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }
				
                Element groupElement = (Element) groupItem;

                BookMark bookMark = new BookMark();
                bookMark.setMd5(bookHash);
                bookMark.setBookId(bookId);
                bookMark.setPath(bookPath);
                bookMark.setDelFlag(Integer.parseInt(getElementAttribute(groupElement, "del", "0")));
                String realChapter = getElementText(groupElement, "chapter", "");
                bookMark.setChapterName(realChapter);
                bookMark.setChapterIndex(Integer.parseInt(getElementText(groupElement, "chapterindex", "0")));
                String hasBeenAdded = getElementText(groupElement, "shift", "");
                if(hasBeenAdded.contains("%"))
                {
                    hasBeenAdded = hasBeenAdded.substring(0, hasBeenAdded.indexOf("%"));
                }
                bookMark.setPercent(Math.round(Float.parseFloat(StringUtils.isEmpty(hasBeenAdded) ? "0" : hasBeenAdded)));
                hasBeenAdded = getElementText(groupElement, "timestr", "");
                bookMark.setTimeStr( hasBeenAdded);

                // Notes always store "begin" as the begin offset, even for comic archives, unlike
                // parseBookmarks.
                int begin = Integer.parseInt(getElementText(groupElement, "begin", "0"));
                bookMark.setBeginOffset(begin);                                             

                Element positionElement = (Element) groupElement.getElementsByTagName("position").item(0);

                hasBeenAdded = "";
                NodeList urls = positionElement.getChildNodes();

                for(int urlPos = 0; urlPos < urls.getLength(); urlPos++)
                {
                    hasBeenAdded += urls.item(urlPos).getNodeValue().trim();
                }

                // bookName belongs to the outer loop, so a name derived from the first note's URL
                // is reused for every later note of the same book.
                if(StringUtils.isEmpty(bookName))
                {
                    bookName = ReaderUtils.getBookName(hasBeenAdded);
                }

                int linkType = Integer.parseInt(getElementAttribute(positionElement, "type", "-1"));

                // apply action url if the book has a book id
                if(!StringUtils.isEmpty(bookMark.getBookId()))
                {
                    hasBeenAdded = buildActionUrl(linkType, hasBeenAdded);
                }
                bookMark.setLinkType(linkType);
                bookMark.setBookUrl(hasBeenAdded);                                
                bookMark.setLocation(StringUtils.isEmpty(hasBeenAdded) ? bookMark.getPath() : buildDownloadUrl(linkType,
                    bookId, bookName, realChapter));
                
                // The note's label is the text of its "name" child element, which is separate from
                // the book's "name" attribute.
                NodeList remarks = ((Element) groupElement.getElementsByTagName("name").item(
                    0)).getChildNodes();

                hasBeenAdded = "";
                for(int remarkPos = 0; remarkPos < remarks.getLength(); remarkPos++)
                {
                    hasBeenAdded += remarks.item(remarkPos).getNodeValue().trim();
                }
                bookMark.setName(hasBeenAdded);
               
                
                if(notes == null)
                {
                    notes = new ArrayList<BookMark>();
                }

                  // Dropped entries still leave the list allocated, as in parseBookmarks.
                  if(StringUtils.isEmpty(bookMark.getPath()) && StringUtils.isEmpty(bookMark.getBookId()))
                {
                    continue;
                }

                if(isParsableBook(bookMark.getLinkType(), bookMark.getFilePath(), bookMark.getBookId()))
                {
                    bookMark.setPageIndex(bookMark.getPosition());
                    if(StringUtils.isEmpty(bookMark.getBookId()))
                    {
                        bookMark.setChapterIndex(0);
                    }
                }
                else if(StringUtils.isEmpty(bookMark.getBookUrl())) // non-online book, adjust position if it is a NDB/UMD file
                {
                    String localPath = bookMark.getFilePath().toLowerCase();
                    if(localPath.endsWith(".ndb"))
                    {
                        BookInfo bookInfo = NdbBookReader.createPageLayer(
                            new BookPosition(bookMark.getFilePath(), bookMark.getPosition(), bookMark.getBeginOffset(), bookMark.getChapterIndex()));
                        if(bookInfo != null)
                        {
                            bookMark.setBeginOffset( (int) bookInfo.getOffset());
                            bookMark.setPercent( bookInfo.getPercent());
                        }
                    }
                    else if(localPath.endsWith(".umd"))
                    {
                        BookInfo bookInfo = BookDocument.createPageLayer(new BookPosition(bookMark.getFilePath(), bookMark.getPosition(),bookMark.getBeginOffset(), bookMark.getChapterIndex()));
                        if(bookInfo != null)
                        {
                        	bookMark.setBeginOffset( (int) bookInfo.getOffset());
                        	bookMark.setPercent( bookInfo.getPercent());
                        }
                    }
                }
                notes.add(bookMark);
            }
        }
        return notes;
    }
    /**
     * Same delete and re-insert rule as saveNotes, applied to the history table of the favorite
     * store. Rows are matched by book id, file path, position and begin offset. The first
     * exception is logged and stops the loop.
     */
    protected static void saveHistory(Context context, ArrayList<BookNoteItem> historyList, boolean timeStampExists)
	{
		if(historyList != null)
		{
			FavoriteStore favoriteStore = new FavoriteStore();
			favoriteStore.open();
			String dbname = "myHistroyDB";
			SQLiteDatabase db = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
			try
			{
				for(int i = 0; i < historyList.size(); i++)
				{
					BookNoteItem hisItem = historyList.get(i);
					if(!timeStampExists || hisItem.getSyncFlag() != -1 || hisItem.getDelFlag() == 1)
					{
						favoriteStore.deleteHistory(hisItem.getBookId(), hisItem.getFilePath(), hisItem.getPosition(),hisItem.getBeginOffset());
					}
					if((!timeStampExists || hisItem.getSyncFlag() != -1) && hisItem.getDelFlag() != 1)
					{
						hisItem.setSyncFlag(-1);
						favoriteStore.insertHistory(hisItem);
					}
				}
			}
			catch(Exception e)
			{
				LogUtils.error(e);
			}
			finally
			{
				db.close();
				favoriteStore.close();
			}

		}
	}
	/**
	 * Lowers a numeric string by one: "3" becomes "2" and "1" becomes "0". "0" and any non-numeric
	 * text become "", because the parse failure leaves temp at 0. Null or empty input is returned
	 * as is. parseBookshelf uses it on the cover image index.
	 */
	private static String decrementIndexString(String indexStr)
    {
        if(!TextUtils.isEmpty(indexStr))
        {
            int temp=0;
            try
            {
                temp = Integer.valueOf(indexStr);
            }catch (Exception e)
            {
                LogUtils.debug(e);
            }
            if(temp==0)
            {
                indexStr = "";
            }
            else
            {
                temp -=1;
                indexStr = ""+ temp;
            }
        }
        return indexStr;
    }
    /**
     * Mirrors loadBookmarks for the note store, with its own column positions; here the begin
     * offset is always column 13. It returns null with no rows, and a partial list after a
     * mid-loop failure.
     */
    protected static ArrayList<BookMark> loadNotes()
    {
        ArrayList<BookMark> localNotes = null;
        BookMarkManager db = new BookMarkManager();
        Cursor cursor = null;
        try
        {
            db.open();
            cursor = db.queryMarks();
            if(cursor != null && cursor.getCount() > 0)
            {
                localNotes = new ArrayList<BookMark>();
             
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                	BookMark noteinfo = new BookMark();
                	
                	noteinfo.setLocation(cursor.getString(0));
                	noteinfo.setPercent(cursor.getInt(6));
                	noteinfo.setTimestamp(cursor.getLong(4));
                	noteinfo.setDirtyTime(cursor.getLong(2));
                	noteinfo.setName(cursor.getString(1));
                	noteinfo.setPageIndex(cursor.getInt(3));
                	noteinfo.setChapterName(cursor.getString(7));
                	noteinfo.setChapterIndex( cursor.getInt(8));
                	noteinfo.setBookUrl( cursor.getString(12));
                	noteinfo.setTimeStr(cursor.getString(11));
                	noteinfo.setBeginOffset(cursor.getInt(13));
                	noteinfo.setSyncFlag( cursor.getInt(9));
                	
                	String hasBeenAdded = cursor.getString(10);                    
                    noteinfo.setDelFlag( cursor.getInt(15));
                    noteinfo.setLinkType(cursor.getInt(14));
                    if(!StringUtils.isEmpty(noteinfo.getBookUrl()))
                    {
                    	noteinfo.setBookId(hasBeenAdded);
                        noteinfo.setMd5("");
                    }
                    else
                    {
                    	noteinfo.setBookId("");
                        String chkdigitalidentity = "lib" +  cursor.getString(0);
                        noteinfo.setPath(chkdigitalidentity);
                    }
                        	
                    // As in loadBookmarks, local rows always pass because of the "lib" prefix;
                    // online rows need a book id other than "" or "0".
                    if ((!StringUtils.isEmpty(noteinfo.getBookId()) && !noteinfo.getBookId().equals("0")) || 
                    	!StringUtils.isEmpty(noteinfo.getPath()))
                    {
                    	localNotes.add(noteinfo);
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception exp)
        {
        	LogUtils.error(exp);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return localNotes;
    }
    /**
     * Structured like parseNotes, but each "item" becomes a BookNoteItem. Each item also carries a
     * "remark" element, begin and end offsets parsed as long, and a color name. Items need
     * "position" and "remark" children. The null and empty-list rules match parseBookmarks.
     */
    protected static ArrayList<BookNoteItem> parseHistory(NodeList xmlHistory)
	{
    	ArrayList<BookNoteItem> historys = null;
		for(int i = 0; i < xmlHistory.getLength(); i++)
    	{
			Node nd = xmlHistory.item(i);
			if(nd.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			
			Element el = (Element) nd;
			
			String bookId = getElementAttribute(el, "bookid", "");
			String bookName = getElementAttribute(el, "name", "");
			String bookHash = getElementAttribute(el, "md5", "");
			String bookPath = getElementText(el, "path", "");
			bookPath = stripLeadingSegment(bookPath);
			
			NodeList entryList = el.getElementsByTagName("item");
			for(int j = 0; j < entryList.getLength(); j++)
			{
				Node groupItem = entryList.item(j);
				
				if(groupItem.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
								
                Element groupElement = (Element) groupItem;
                
                BookNoteItem bookMark = new BookNoteItem();
				bookMark.setBookId(bookId);
				bookMark.setMd5(bookHash);
				bookMark.setDelFlag(Integer.parseInt(getElementAttribute(groupElement, "del", "0")));				
				bookMark.setPath(bookPath);				
				String realChapter = getElementText(groupElement, "chapter", "");
				bookMark.setChapterName(realChapter);
				bookMark.setChapterIndex(Integer.parseInt(getElementText(groupElement, "chapterindex", "0")));                
				String favPercent = getElementText(groupElement, "shift", "");
				if(favPercent.contains("%"))
				{
					favPercent = favPercent.substring(0, favPercent.indexOf("%"));
				}                
				// Same percent handling as the other parsers: "12.5%" becomes 12.5 and rounds to
				// 13.
				bookMark.setPercent(Math.round(Float.parseFloat(((favPercent == null) || favPercent.equals("")) ? "0" : favPercent)));
				String timeStr = getElementText(groupElement, "timestr", "");
				bookMark.setTimeStr(timeStr);                
				Element positionElement = (Element) groupElement.getElementsByTagName("position").item(0);              
				String bookUrl = "";
				NodeList urls = positionElement.getChildNodes();
				
				for(int urlPos = 0; urlPos < urls.getLength(); urlPos++)
				{
					bookUrl += urls.item(urlPos).getNodeValue().trim();
				}                

				if((bookName == null) || bookName.equals(""))
				{
					bookName = ReaderUtils.getBookName(bookUrl);
				}
				
				int linkType = Integer.parseInt(getElementAttribute(positionElement, "type", "-1"));
				bookMark.setLinkType(linkType);
				// apply action url if the book has a book id
				if(!StringUtils.isEmpty(bookMark.getBookId()))
				{					
					bookUrl = buildActionUrl(linkType, bookUrl);
				}				
				bookMark.setLinkType(linkType);
				bookMark.setBookUrl(bookUrl);
			
				bookMark.setLocation(StringUtils.isEmpty(bookUrl) ? bookMark.getPath(): buildDownloadUrl(linkType, bookId,
						bookName, realChapter));
				Element remarkElement = (Element) groupElement.getElementsByTagName("remark").item(0);                                       
				String theRemark = "";			
				NodeList remarkItem = remarkElement.getChildNodes();
				for(int remarkPos = 0; remarkPos < remarkItem.getLength(); remarkPos++)
				{
					theRemark += remarkItem.item(remarkPos).getNodeValue().trim();
				}
                bookMark.setRemark(theRemark);
                String intTemp = "0";               
                intTemp = getElementText(groupElement, "begin", "0");                          
				bookMark.setBeginOffset( Long.parseLong(intTemp));                
				intTemp = getElementText(groupElement, "end", "0");
				bookMark.setEndOffset(Long.parseLong(intTemp));
				intTemp = getElementText(groupElement, "color", "");
				int color = 0;
				// The color name is matched case-insensitively against
				// ApplicationInit.getNoteColorNames(), and its position becomes the color index.
				// No match, including an empty color, leaves the loop at the array length and
				// falls back to index 0.
				for(; color < ApplicationInit.getNoteColorNames().length; color++)
				{
					if(ApplicationInit.getNoteColorNames()[color].toLowerCase().equals(intTemp.toLowerCase()))
					{
						break;
					}
				}
				if(color >= ApplicationInit.getNoteColorNames().length)
				{
					color = 0;
				}
                bookMark.setColorIndex(color);
                
                if(historys == null)
                {
                	historys = new ArrayList<BookNoteItem>();
                }
                
                if(StringUtils.isEmpty(bookMark.getPath()) && StringUtils.isEmpty(bookMark.getBookId()))
                {
                	continue;
                }
                
                if(isParsableBook(bookMark.getLinkType(), bookMark.getFilePath(), bookMark.getBookId()))
                {
                    bookMark.setPageIndex(bookMark.getPosition());
                    if(StringUtils.isEmpty(bookMark.getBookId()))
                    {
                    	bookMark.setChapterIndex(0);
                    }                  
                }
                else if(StringUtils.isEmpty(bookMark.getBookUrl()))
                {
                	String localPath = bookMark.getFilePath().toLowerCase();
					// The span length is taken before the offsets are recomputed so the
					// highlighted range keeps its size. With begin 100 and end 160 the length is
					// 60, and a new offset of 2000 gives end 2060.
					long length= bookMark.getEndOffset()-bookMark.getBeginOffset();
                    if(localPath.endsWith(".ndb"))
                    {
                        BookInfo bookInfo = NdbBookReader.createPageLayer(new BookPosition(bookMark.getFilePath(),
                        		bookMark.getPosition(),bookMark.getBeginOffset(),bookMark.getChapterIndex()));
                        if(bookInfo != null)
                        {
                        	bookMark.setBeginOffset(bookInfo.getOffset());
                        	bookMark.setEndOffset(bookInfo.getOffset()+length);
                        	bookMark.setPercent(bookInfo.getPercent());
                        }
                    }
                    else if(localPath.endsWith(".umd"))
                    {
                        BookInfo bookInfo = BookDocument.createPageLayer(new BookPosition(bookMark.getFilePath(), bookMark.getPosition() , bookMark.getBeginOffset() ,bookMark.getChapterIndex()));
                        if(bookInfo != null)
                        {
                        	bookMark.setBeginOffset(bookInfo.getOffset());
                        	bookMark.setEndOffset(bookInfo.getOffset()+length);
                        	bookMark.setPercent(bookInfo.getPercent());
                        }
                    }
                }
				historys.add(bookMark);
			}
		}
		return historys;
	}
    
    /**
     * Mirrors loadBookmarks for the history table, where the columns sit one position further
     * along and the row also carries offsets, remark and color. It returns null with no rows, and
     * a partial list after a mid-loop failure.
     */
    protected static ArrayList<BookNoteItem> loadHistory()
    {
    	ArrayList<BookNoteItem> localHistory = null;
        FavoriteStore db = new FavoriteStore();
        Cursor cursor = null;
        try
        {
            db.open();
            cursor = db.queryHistory();
            if(cursor != null && cursor.getCount() > 0)
            {
            	localHistory = new ArrayList<BookNoteItem>();
                
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {                	
                	BookNoteItem favInfo = new BookNoteItem();
                	
                	favInfo.setLocation(cursor.getString(1));
                	favInfo.setPercent(cursor.getInt(8));
                	favInfo.setTimestamp(cursor.getLong(6));
                	favInfo.setDirtyTime(cursor.getLong(3));
                	favInfo.setName(cursor.getString(2));                    
                	favInfo.setPageIndex(cursor.getInt(4));
                	favInfo.setChapterName(cursor.getString(9));
                	favInfo.setChapterIndex(cursor.getInt(10));
                	favInfo.setTimeStr(cursor.getString(14));
                	favInfo.setBookUrl(cursor.getString(15));
                	favInfo.setSyncFlag(cursor.getInt(5));
                	favInfo.setBookId(cursor.getString(12));
                	favInfo.setDelFlag(cursor.getInt(22));
                	String hasBeenAdded=cursor.getString(12);
                	favInfo.setLinkType( cursor.getInt(21));                                                                                                
                    if (!StringUtils.isEmpty(favInfo.getBookUrl()))
                    {
                    	favInfo.setBookId(hasBeenAdded);
                        favInfo.setMd5("");
                    }
                    else
                    {
                    	favInfo.setBookId(""); //$NON-NLS-1$
                        String historyId = "lib" + cursor.getString(1); //$NON-NLS-1$
                        favInfo.setPath(historyId);                        
                    }
                    // Local rows never hit this skip because their path starts with "lib"; only
                    // online rows with an empty or "0" id and no path are dropped.
                    if ((StringUtils.isEmpty(favInfo.getBookId()) || favInfo.getBookId().equals("0")) && 
                    	StringUtils.isEmpty(favInfo.getPath()))
                    {
                    	com.nd.android.pandareaderlib.util.LogUtils.debug("prepareBookNoteData error 1");  //$NON-NLS-1$
                    	// The cursor has to be advanced before continue, otherwise isAfterLast
                    	// would never become true and the loop would repeat this row forever.
                    	cursor.moveToNext();
                    	continue;
                    }                      
                    favInfo.setBeginOffset(cursor.getLong(17));
                    favInfo.setEndOffset(cursor.getLong(18));
                    favInfo.setRemark(cursor.getString(20));
                    favInfo.setColorIndex(cursor.getInt(19));
                    localHistory.add(favInfo);
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception exp)
        {
        	com.nd.android.pandareaderlib.util.LogUtils.error(exp);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return localHistory;
    }

    /**
     * Only the first node of the list is read, as the shelf element, and its "item" descendants
     * become BookItems. A non-element first node returns null, and an empty list also returns
     * null.
     */
    protected static ArrayList<BookItem> parseBookshelf(NodeList xmlShelfItems)
    {
        ArrayList<BookItem> bookshelfItems = null;
        if(xmlShelfItems.getLength() != 0)
        {
            Node nd = xmlShelfItems.item(0);
            if(nd.getNodeType() != Node.ELEMENT_NODE)
            {
                return bookshelfItems;
            }

            Element el = (Element) nd;
            SyncState sync = SynchroManager.loadSynchroSettings();
            // With sync settings present and not set to full sync, only .ndl entries are kept;
            // missing settings keep everything.
            boolean onlyNDLFileExists = sync != null && !sync.isFullSync();
            NodeList entryList = el.getElementsByTagName("item");
            int count = entryList.getLength();
            for(int i = 0; i < count; i++)
            {
                Node nd1 = entryList.item(i);

                if(nd1.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }

                Element el1 = (Element) nd1;
                BookItem bookInfo = new BookItem();

                bookInfo.md5 = getElementAttribute(el1, "md5", "");

                bookInfo.delFlag = Integer.parseInt(getElementAttribute(el1, "del", "0"));

                bookInfo.status = BookStatus.from(getElementAttribute(el1, "new", "0"));
                
                bookInfo.path = getElementText(el1, "path", "");
                bookInfo.path= stripLeadingSegment(bookInfo.path);
                // The hash is taken from the lowercase resolved write path, the same lowercasing
                // scanBooks uses on absolute paths before hashing.
                bookInfo.pathHash = BookFileUtils.computeHash(StoragePaths.resolveWritePath(bookInfo.path).toLowerCase());

                // take the first segment of a path, such as "lib" in "/lib/Download/1.ndb"
                String path = getElementText(el1, "path", "");
                // The raw path is read again because bookInfo.path has already lost its first
                // segment. "/lib/Download/1.ndb" gives "lib", an empty path gives "lib", and
                // "/a.ndb", which has no second slash, gives "".
                String libType;
                if(StringUtils.isEmpty(path))
                {
                    libType = "lib";
                }
                else
                {
                    int strat = 0;
                    if(path.charAt(0) == '/')
                    {
                        strat = 1;
                    }
                    int pos = path.indexOf('/', strat);
                    if(pos != -1)
                    {
                        libType = path.substring(strat, pos);
                    }
                    else
                    {
                        libType = "";
                    }
                }
                bookInfo.libType = libType;
                bookInfo.downloadUrl = getElementText(el1, "downloadurl", "");

                bookInfo.coverIndex = getElementText(el1, "coverimage", "");
                // The cover index from XML is stored one lower; "1" becomes "0" and "0" becomes
                // "".
                bookInfo.coverIndex = decrementIndexString(bookInfo.coverIndex);

                // A missing size gives 0, but an empty present element yields "" and throws here.
                bookInfo.size = Long.parseLong(getElementText(el1, "size", "0"));
                bookInfo.lastOperateTime = getElementText(el1, "lastoperatetime", "");
                if(bookshelfItems == null)
                {
                    bookshelfItems = new ArrayList<BookItem>();
                }
                boolean isNdlFileItem = !TextUtils.isEmpty(bookInfo.path)
                    && bookInfo.path.toLowerCase().endsWith(".ndl");

                if(!onlyNDLFileExists || isNdlFileItem)
                {
                    bookshelfItems.add(bookInfo);
                }
            }
        }
        return bookshelfItems;
    }	

    protected final long getMaxFileSize()
    {
    	return maxFileSize;
    }
	
    /**
     * Reads a server reply. A null document fails with an empty message. A non-zero "code" fails
     * with the server's "error" text, or "" if that cannot be read. A missing "code" element
     * throws out of the method. On success it may replace maxFileSize and record the download
     * size, then maps each "item" to a local shelf file.
     */
    protected final UpdateInfo parseDownloadResponse(Document result, ArrayList<BookItem> bookshelfItems)
    {
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.success = false;
        if(result == null)
        {
            updateInfo.message = "";
            return updateInfo;
        }
        Node node = result.getElementsByTagName("code").item(0).getFirstChild();
        if(node != null && Integer.valueOf(node.getNodeValue()) != 0)
        {
            try
            {
                String errorMessage = getElementText((Element) result.getElementsByTagName("error").item(0),
                    "error", ""); // error responded from the server side
                updateInfo.message = errorMessage;
            }
            catch(Exception exp)
            {
                updateInfo.message = "";
                LogUtils.debug(exp);
            }
            return updateInfo;
        }
        // "-1" means no limit sent and keeps the current cap; any other number replaces
        // maxFileSize for later scans. Non-numeric text throws NumberFormatException.
        String maxSize = getElementText( (Element) result.getElementsByTagName("maxsize").item(0),
            "maxsize", "-1");
        long tempmxSize=Long.valueOf(maxSize);
        if(tempmxSize!=-1)
        {
        	maxFileSize=tempmxSize;
        }                
        maxSize = getElementText( (Element) result.getElementsByTagName("downloadsize").item(0),
                "downloadsize", "-1");
        tempmxSize=Long.valueOf(maxSize);
        if(tempmxSize!=-1)
        {
        	updateInfo.downloadSize = tempmxSize;
        }                
        updateInfo.success = true;

        // All "item" elements in the whole document are counted, and each gets one row of [id,
        // absolute path]. Rows whose id matches no existing local shelf file stay null.
        NodeList bookList = result.getElementsByTagName("item");
        int length = bookList.getLength();
        if(length != 0)
        {
            updateInfo.fileList = new String[length][2];
            long size = 0;
            for(int i = 0; i < length; i++)
            {
                // The id is the first attribute in the item's attribute map.
                String fileId = bookList.item(i).getAttributes().item(0).getNodeValue();
                if(StringUtils.isEmpty(fileId) || bookshelfItems == null || bookshelfItems.isEmpty())
                {
                    continue;
                }

                int booksSize = bookshelfItems.size();
                for(int j = 0; j < booksSize; j++)
                {                  
                    // Shelf entries match when their md5 equals the id, their path stays inside
                    // the storage directory, and the file exists. If two entries match, the row
                    // keeps the later path but both sizes are added: sizes 10 and 20 give fileSize
                    // 30.
                    if(StringUtils.isEmpty(bookshelfItems.get(j).md5)
                        || !bookshelfItems.get(j).md5.equals(fileId)
                        || !isInsideStorageDir(bookshelfItems.get(j).path)
                        || !(new File(StoragePaths.getAppStorageDir() + bookshelfItems.get(j).path).exists()))
                    {
                        continue;
                    }

                    updateInfo.fileList[i][0] = fileId;
                    updateInfo.fileList[i][1] = StoragePaths.getAppStorageDir()
                        + bookshelfItems.get(j).path;

                    size = size + bookshelfItems.get(j).size;
                }
            }
            updateInfo.fileSize = size;
        }
        return updateInfo;
    }

    /**
     * Builds the shelf list from scanned files in two phases, then returns it. It returns null
     * when the task is cancelled, and the partial list is discarded. localShelfItems must not be
     * null because phase 2 iterates it directly.
     */
    protected final ArrayList<BookItem> scanBooks(ArrayList<BookItem> localShelfItems, BookshelfManager bookshelfManager, ArrayList<File> files, ProgressCallback callbackMgr)
    {
        ArrayList<BookItem> bookshelfItems = new ArrayList<BookItem>();
        int fileCount = files.size();
        // phase 1
        for(int index = 0; index < fileCount; index++)
        {
            File file = files.get(index);
            // Directories always pass. Files pass when their absolute path contains a dot anywhere
            // and their length is at most maxFileSize: 31457280 bytes passes, 31457281 is skipped.
            // Skipped files also report no progress.
            if (!file.isFile() || (file.getAbsolutePath().indexOf('.') != -1 && file.length() <= maxFileSize))
			{
           
                String bookHash = BookFileUtils.computeHash(file.getAbsolutePath().toLowerCase());
                int localBookIndex = indexOfBookByHash(bookHash, localShelfItems);
                BookItem bookInfo;

                // A recorded entry is reused unchanged only when its operate time is not older
                // than the file's last modification, its size matches and it is not deleted.
                if(localBookIndex != -1
                    && bookshelfManager.parseTime(localShelfItems.get(localBookIndex).lastOperateTime) >= file.lastModified()
                    && localShelfItems.get(localBookIndex).size == file.length()
                    && localShelfItems.get(localBookIndex).delFlag == 0)
                {   // not modified since the recorded time and of the same size
                    bookInfo = localShelfItems.get(localBookIndex);
                    bookshelfItems.add(bookInfo);
                }
                else
                {
                    boolean newTimeStampExists = false;
                    bookInfo = new BookItem();

                    // A strictly newer recorded time is kept and flagged so updateBook treats the
                    // entry as timestamped. The cover index carries over from any match.
                    if(localBookIndex != -1
                        && bookshelfManager.parseTime(localShelfItems.get(localBookIndex).lastOperateTime) > file.lastModified())
                    {
                        bookInfo.lastOperateTime = localShelfItems.get(localBookIndex).lastOperateTime;
                        newTimeStampExists = true;
                    }

                    bookInfo.pathHash = bookHash;

                    if(localBookIndex != -1)
                    {
                        bookInfo.coverIndex = localShelfItems.get(localBookIndex).coverIndex;
                    }

                    bookshelfManager.updateBook(bookInfo, file.getAbsolutePath(), newTimeStampExists);
                    bookshelfItems.add(bookInfo);
                }
                  if(bookInfo != null)
                {
                 	bookInfo.status = BookStatus.from(BookshelfCache.ensureRecord(file.getAbsolutePath(), true));
                }
                    
                 
                if (callbackMgr != null)
                {
                    callbackMgr.task.step();
                    // Phase 1 fills progress from 0 to 90 in proportion to files seen: index 4 of
                    // 10 reports 90 * 5 / 10 = 45.
                    callbackMgr.updateProgress((int)(90.0F * (index + 1) / fileCount));
                    if (callbackMgr.task.cancelled)
                    {
                        return null;
                    }
                }
            }
        }

        // phase 2
        for(BookItem bookItem : localShelfItems)
        {
            // Phase 2 carries forward deleted shelf entries, so their deletion records stay in the
            // returned list.
            if(bookItem.delFlag != 1 || StringUtils.isEmpty(bookItem.path))
            {
                continue;
            }

            File localFile = new File(StoragePaths.getAppStorageDir() + bookItem.path);
            // A deleted entry is kept only when its file is gone, its size is strictly below the
            // cap, and the hash of its storage path still equals the recorded pathHash.
            if(!localFile.exists()
                && bookItem.size < maxFileSize
                && BookFileUtils.computeHash(
                    localFile.getAbsolutePath().toLowerCase()).equals(bookItem.pathHash))
            { // if file exists, do nothing
                bookshelfItems.add(bookItem);
            }
        }
		if (callbackMgr != null)
	    {
	        callbackMgr.updateProgress(100);
	    }		
        return bookshelfItems;
    }	
    
    protected final void setMaxFileSize(long newSize)
    {
    	maxFileSize=newSize;
    }

    /**
     * Walks the tree under path depth-first, appending to list. A child counts only if fileFilter
     * answers NeedDisplay. Accepted directories are added, unless only .ndl files are being
     * synced, and are always descended into. Accepted files are added in full-sync mode or when
     * they end in ".ndl". listFiles returns null for a non-directory or an I/O error, which adds
     * nothing. Sync settings are reloaded at every level of the recursion.
     */
    protected final void collectFiles(String path, ArrayList<File> list, final BookShelfFileFilter fileFilter)
    {
        File[] children = new File(path).listFiles();
        if(children != null)
        {
            SyncState sync = SynchroManager.loadSynchroSettings();
            boolean onlyNdlFileExists = sync != null && !sync.isFullSync();

            for(int i = 0; i < children.length; i++)
            {
                if(children[i].isDirectory())
                { // if directory
                    if(fileFilter.evaluate(children[i]) == DisplayResult.NeedDisplay)
                    {
                        if(!onlyNdlFileExists)
                        {
                            list.add(children[i]);
                        }
                        this.collectFiles(children[i].getAbsolutePath(), list, fileFilter);
                    }
                }
                else
                { // if file
                    if(fileFilter.evaluate(children[i]) == DisplayResult.NeedDisplay)
                    {
                        if(!onlyNdlFileExists || children[i].getName().toLowerCase().endsWith(".ndl"))
                        {
                            list.add(children[i]);
                        }
                    }
                }
            }
        }
    }		
}
