/*
 * Builds an XML snapshot of reading data, uploads it, and parses the server's XML reply into a DOM
 * Document. The integer type picks the content: shelf entries, notes, bookmarks and history, file
 * hashes, or download entries. sync is the entry point. buildXml writes each section through one
 * shared XmlSerializer into xmlContent, sync Base64-encodes and gzips that into a temp zip, and
 * uploadAndParse posts the zip as multipart form data and reads the reply. Each section writer
 * reports progress in its own slice of 0 to 100 and returns false once the callback's task is
 * cancelled. For type 5, setUploadUrl must be called before sync.
 */
package com.nd.android.pandareader.backup;

import android.text.TextUtils;
import android.util.Xml;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.bookread.ndb.util.SonyReaderUtils;
import com.nd.android.pandareader.bookshelf.BookItem;
import com.nd.android.pandareader.bookshelf.BookshelfManager;
import com.nd.android.pandareader.bookshelf.BookStatus;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.db.SqlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.softwarecommend.Base64Codec;
import com.nd.android.pandareaderlib.parser.ndb.BookPosition;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.parser.umd.BookDocument;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.digest.FileDigest;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public final class CloudSync {
	/**
	 * Temp file that sync fills with the gzipped Base64 XML and uploadAndParse reads back. Its
	 * parent folder is created in sync.
	 */
	private static final String uploadZipPath = StoragePaths
			.resolveWritePath("/temp/upload.zip");
	/**
	 * Holds the server reply. For types 0 to 2 it is the decoded text; for the other types it is
	 * the raw posted-form download.
	 */
	private static final String downloadXmlPath = StoragePaths
			.resolveWritePath("/temp/download.xml");
	/**
	 * Plain, unencoded copy of the generated XML, written before encoding.
	 */
	private static final String uploadXmlPath = StoragePaths
			.resolveWritePath("/temp/upload.xml");

	/**
	 * Target used only for type 5 uploads. The other types build their URL from
	 * ApplicationInit.backupUrl.
	 */
	private String uploadUrl;  // 上传地址
	/**
	 * Set by buildXml to the plain XML. sync then overwrites it with the Base64 form, so after a
	 * sync it no longer holds readable XML.
	 */
	protected String xmlContent = null;   // 上传的XML内容

	// 按扩展名创建阅读位置解析器
	private static BookPosition createParser(String bookPath, long filePosition, int position_type){
		// Returns null for any path not ending in .ndb or .umd; callers then build a BookPosition
		// from stored values instead.
		BookPosition bookParser = null;
		// Lowercased only for the suffix test, so "Book.NDB" matches while the original path is
		// still passed on.
		String lowname = bookPath.toLowerCase();
		if(lowname.endsWith(".ndb")){
			bookParser = NdbBookReader.findPosition(bookPath, filePosition, position_type);
		} else if(lowname.endsWith(".umd")){
			bookParser = BookDocument.findPosition(bookPath, filePosition, position_type);
		} 
		return bookParser;
	}
	
	/**
	 * 解压
	 */
	private static String gunzip(byte[] in) throws IOException {
		// Reads 256-byte chunks until read reports end of stream (a negative count), collecting
		// the full inflated bytes before decoding them.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream is = new ByteArrayInputStream(in);
		GZIPInputStream gunzip = new GZIPInputStream(is);
		byte[] buffer = new byte[256];
		int n;
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		// 按UTF-8解码
		return out.toString("utf-8");
	}

	/**
	 * 上传本地文件
	 */
	private Document uploadAndParse(int type, ProgressCallback callback) {
		Document doc = null;
		// The zip is expected to have been written by sync. If it is missing, nothing is sent and
		// null is returned.
		File uploadFile = new File(uploadZipPath);
		if (uploadFile.exists()) {
			byte[] multipart=null;
			// 编码
			String url = null;
			try {
				// Type 5 sends a single encoded part to the caller-set uploadUrl. Every other type
				// uses encodeMultipart and a signed URL on the backup host.
				if(type == 5){
					multipart = MultipartEncoder.encodePart(new FormPart("uploadedfile", uploadZipPath, uploadFile));
					url = uploadUrl;
				} else {
					multipart = MultipartEncoder.encodeMultipart(
							new FormPart[]{new FormPart("uploadedfile", uploadZipPath, uploadFile)});
					
					// Types 0 to 2 go to the typed endpoint and carry an extra Type parameter; all
					// other types go to the plain upload endpoint.
					if(type == 0 || 
							   type == 1 || 
							   type == 2){
						String  deviceId = NdbBookReader.getDeviceId(ApplicationInit.appContext);
						long ts = System.currentTimeMillis();// 获取当前时间
						// The signature input is device id, then the millisecond timestamp, then
						// the user id, then a fixed suffix, in that order. The same ts is sent in
						// the URL so the server can rebuild the string.
						String checkString = deviceId + ts + ReaderUtils.getUserId()
								+ "YOUR_SIGN_SALT";
						FileDigest fileDigest = new FileDigest();
						String sign = fileDigest.hash(checkString);
						StringBuffer sb = new StringBuffer(UrlUtils.buildUrl(ApplicationInit.backupUrl + AppConfig.TYPED_UPLOAD_URL));
						sb.append("&mobilekey=" + deviceId);
						sb.append("&Type=" + type);
						sb.append("&ts=" + ts);
						sb.append("&sign=" + sign);
						url = sb.toString();
					} else {
						String  deviceId = NdbBookReader.getDeviceId(ApplicationInit.appContext);
						long ts = System.currentTimeMillis();// 获取当前时间
						String checkString = deviceId + ts + ReaderUtils.getUserId()
								+ "YOUR_SIGN_SALT";
						FileDigest fileDigest = new FileDigest();
						String sign = fileDigest.hash(checkString);
						StringBuffer sb = new StringBuffer(UrlUtils.buildUrl(ApplicationInit.backupUrl + AppConfig.UPLOAD_URL));
						sb.append("&mobilekey=" + deviceId);
						sb.append("&ts=" + ts);
						sb.append("&sign=" + sign);
						url = sb.toString();
					}
				}

				// Cancellation here returns null before any network traffic. Progress moves to 65
				// after encoding, up from the 50 that sync set.
				if (callback != null) {
					if (callback.task.cancelled)
						return doc;
					callback.task.checkState();
					callback.setProgress(65);
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
			// A failed encoding or an empty URL discards the zip, so a later call does not resend
			// stale data.
			if (multipart == null || TextUtils.isEmpty(url)) {
				uploadFile.delete();
				return doc;
			}

			// 上传
			try {
				DownloadClient hc = DownloadClient.create(HttpMethod.post);	
				hc.setResponseBody(multipart);
				hc.setHeaders(MultipartEncoder.getDefaultHeaders());

				// 解码
				if (type == 0 || 
						type == 1 ||
						type == 2) {
					String encodeData = hc.readString(url, 120000);
					if (StringUtils.isEmpty(encodeData)) {
						return doc;
					} else {
						// The decode runs in the reverse order of the upload encoding: Base64
						// first, then gunzip, giving UTF-8 XML text.
						encodeData = gunzip(Base64Codec.decode(encodeData));
						// The decoded reply is also kept on disk at downloadXmlPath, apart from
						// the Document returned.
						writeFile(downloadXmlPath, encodeData);
						// A reply without the substring "data" anywhere is treated as having no
						// payload and yields null without parsing.
						int dataIndex = encodeData.indexOf("data");
						if (dataIndex == -1)
							return doc;
						else {
							try {
								StringReader sr = new StringReader(encodeData);
								InputSource is = new InputSource(sr);
								DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
										.newInstance();
								DocumentBuilder builder;
								builder = documentBuilderFactory
										.newDocumentBuilder();
								return builder.parse(is);
							} catch (Throwable e) {
								LogUtils.debug(e);
								return doc;
							}
						}
					}
				} else {
					// The old reply is removed first, so the exists check after the post only
					// succeeds when this request wrote the file.
					File f = new File(downloadXmlPath);
					f.delete();

					// The last two arguments are passed as true and 120000, the same timeout the
					// string read uses.
					hc.postFormWithRetry(url, downloadXmlPath, true, 120000);
					f = new File(downloadXmlPath);
					if (!f.exists())
						return doc;
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = documentBuilderFactory
							.newDocumentBuilder();
					try {
						return builder.parse(f);
					} catch (Exception e) {
						LogUtils.error(e);
						return doc;
					}
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
			// Only reached after an exception in the upload or parse steps, since every other
			// branch returns earlier and leaves the zip in place.
			uploadFile.delete();
		}
		return doc;
	}

	/**
	 * 写内容到文件
	 */
	private static void writeFile(String filePathname, String content) {
		File file = new File(filePathname);
		// The file is marked for removal when the JVM exits, so it serves only as a temporary
		// copy.
		file.deleteOnExit();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Content is always written as UTF-8 bytes, matching what gunzip decodes and what
			// startDocument declares.
			out.write(content.getBytes("UTF-8"));
			out.flush();
			out.close();
		} catch (Exception ex) {
			LogUtils.debug(ex);
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception ex) {
					LogUtils.debug(ex);
				}
			}
		}
	}

	/**
	 * 写各个节点内容
	 */
	private static void writeTextElement(XmlSerializer serializer, 
			String name,
			String text) throws IOException {
		serializer.startTag("", name);
		// A null value still yields an element with empty text rather than leaving the tag out, so
		// every record has the same child elements.
		if (text == null) {
			serializer.text("");
		} else {
			serializer.text(text);
		}
		serializer.endTag("", name);
	}

	/**
	 * 是否本地书
	 */
	private static boolean isLocalBook(String filePath, int type) {
		// True only for a non-empty path ending, case-insensitively, in "umd" or "ndb" (the bare
		// suffix, with no dot), and only when the record type is 0.
		return (!StringUtils.isEmpty(filePath))
				&& (filePath.toLowerCase().endsWith(
						"umd") || filePath.toLowerCase()
						.endsWith("ndb"))
				&& type == 0;
	}


	/**
	 * Emits flat item elements straight under data, with no wrapping list element. It is used only
	 * for type 4.
	 */
	private static boolean writeFileEntries(XmlSerializer serializer,
			ArrayList lBooks, ProgressCallback progressCb) {
		try {
			int count = lBooks.size();
			for (int i = 0; i < count; i++) {
				BookItem book = (BookItem) lBooks.get(i);
				// The book path is resolved against the app storage directory, so a relative
				// filePath such as "/books/a.txt" is checked under that root.
				File file = new File(StoragePaths.getAppStorageDir() + book.filePath);
				// A book is listed if its file still exists as a regular file, or if it is flagged
				// deleted (delFlag 1), and in both cases only if it has an md5.
				if ((file.exists() && file.isFile() || book.delFlag == 1)
						&& !StringUtils.isEmpty(book.md5)) {
					serializer.startTag("", "item");
					serializer.attribute("", "md5", book.md5);
					serializer.attribute("", "del", Integer.toString(book.delFlag));
					serializer.endTag("", "item");
				}
				if (progressCb != null) {
					if (progressCb.task.cancelled)
						return false;
					progressCb.task.checkState();
					// Fills the 60 to 80 slice. For example, count 4 and i = 1 gives 60 + 20 * 2 /
					// 4 = 70.
					progressCb
							.setProgress((int) (60.0F + 20.0F * (i + 1) / count));
				}
			}
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}
	/**
	 * 生成书的MD5
	 */
	public static String getBookMd5(String filePath) {
		// Returns null for an empty path. Otherwise the hash stored on the bookshelf record is
		// preferred, and the file is hashed only when no record matches.
		String md5 = null;
		if (!TextUtils.isEmpty(filePath)) {
			FileDigest fd = new FileDigest();
			BookshelfManager bsm = new BookshelfManager(ApplicationInit.appContext);
			BookItem book = new BookItem();
			// findBook fills the passed BookItem, which is why an empty one is created first.
			if (bsm.findBook(filePath, book)) {
				md5 = book.md5; // 已有记录的 md5

			} else {
				md5 = fd.hashFile(filePath); // 计算文件MD5
			}
		}
		return md5;
	}

	/**
	 * 生成上传用XML文件
	 */
	private boolean buildXml(int type, 
			ArrayList lBooks,
			ArrayList lHistories, 
			ArrayList lBookMarks, 
			ArrayList lBookNoteItems, 
			ProgressCallback progressCb) {
		// Every section writer shares this serializer, so their output nests inside the one data
		// element in the order called here.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", null);
			serializer.startTag("", "data");
			
			// 书架
			if ((type == 0 || type == 1) &&
				!writeShelfList(serializer, lBooks, progressCb))
				return false;
 
			// 批注、书签、历史
			if (type == 0 ||
				type == 2) {
				
				// Sections are written in this fixed order and progress slices rise with it:
				// labels 25 to 35, marks 35 to 45, history 45 to 60.
				if (!writeLabelList(serializer, lBookNoteItems, progressCb))
					return false;
				if (!writeMarkList(serializer, lBookMarks, progressCb))
					return false;
				if (!writeHistoryList(serializer, lHistories, progressCb))
					return false;
			}
			if (type == 4 &&
				!writeFileEntries(serializer, lBooks, progressCb))
				return false;

			
			if (type == 5 && 
					!writeDownloadList(serializer, lBooks, progressCb))
					return false;
			
			serializer.endTag("", "data");
			serializer.endDocument();
		} catch (Exception e) {
			LogUtils.error(e);
			// A serializer failure leaves xmlContent unchanged and makes sync skip the upload
			// entirely.
			return false;
		}
		xmlContent = writer.toString();
		return true;
	}

	private static boolean writeDownloadList(XmlSerializer serializer,
			ArrayList lBooks, ProgressCallback progressCb) {
		try {
			int count = lBooks.size();
			for (int i = 0; i < count; i++) {
				BookItem book = (BookItem) lBooks.get(i);
				// Only books with fileState 0 and a non-empty md5 are listed. fname carries
				// filePath as stored, without a storage prefix.
				if (book.fileState == 0
						&& !StringUtils.isEmpty(book.md5)) {
					serializer.startTag("", "item");
					serializer.startTag("", "fmd");
					serializer.text(book.md5);
					serializer.endTag("", "fmd");
					
					serializer.startTag("", "fname");
					serializer.text(book.filePath);
					serializer.endTag("", "fname");
					
					serializer.endTag("", "item");
				}
				if (progressCb != null) {
					if (progressCb.task.cancelled)
						return false;
					progressCb.task.checkState();
					// Fills the 80 to 100 slice. For example, count 2 and i = 0 gives 80 + 20 * 1
					// / 2 = 90.
					progressCb
							.setProgress((int) (80.0F + 20.0F * (i + 1) / count));
				}
			}
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}
	
	/**
	 * 取书名，为空时返回空字符串
	 */
	private static String getTextOrEmpty(String value){
		// The argument is first converted by ReaderUtils.getBookName, and only a null result
		// becomes the empty string.
		value = ReaderUtils.getBookName(value);
		if(value == null) value = "";
		return value;
	}

	private static boolean writeShelfList(XmlSerializer serializer,
			ArrayList books, ProgressCallback progressCb) {
		// The count is read before the try block, so a null list throws out of this method instead
		// of being logged.
		int count = books.size();
		try {
			serializer.startTag("", "shelflist");
			for (int i = 0; i < count; i++) {
				BookItem book = (BookItem) books.get(i);
				// Entries with an empty filePath are skipped but still advance the progress bar.
				if (!StringUtils.isEmpty(book.filePath)) {
					serializer.startTag("", "item");
					// bookid is always sent empty, and a null md5 is sent as an empty attribute
					// rather than being left out.
					serializer.attribute("", "bookid", "");
					if (book.md5 == null) {
						serializer.attribute("", "md5", "");
					} else {
						serializer.attribute("", "md5", book.md5);
					}
					serializer.attribute("", "del", Integer.toString(book.delFlag));
					// The "new" attribute is written only for a non-null status other than SLOP,
					// so those books carry no such attribute.
					if (book.status != null && book.status != BookStatus.SLOP) {
						serializer.attribute("", "new", book.status.getValue());
					} 
					writeTextElement(serializer, "path", book.pathPrefix + book.filePath);
					// The cover image id is sent one higher than stored; see plusOne.
					writeTextElement(serializer, "coverimage", plusOne(book.coverImage));
					writeTextElement(serializer, "size", Long.toString(book.size));
					writeTextElement(serializer, "lastoperatetime", book.lastOperateTime);
					serializer.endTag("", "item");
				}
				if (progressCb != null) {
					if (progressCb.task.cancelled)
						return false;
					progressCb.task.checkState();
					// Fills the 0 to 25 slice. For example, count 4 and i = 1 gives 25 * 2 / 4 =
					// 12.5, truncated to 12.
					progressCb
							.setProgress((int) (25.0F * (i + 1) / count));
				}
			}
			serializer.endTag("", "shelflist");
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}
 
	private static String plusOne(String ids) {
		// Numeric input is incremented, so "7" becomes "8". Non-numeric input such as "abc" fails
		// to parse, leaving imageid at 0, so "0" is returned. Null or empty input is returned
		// unchanged.
		if(!TextUtils.isEmpty(ids)) {
			int imageid = 0;
			try {	
				imageid = Integer.valueOf(ids);
				++imageid;
			}catch(Exception ex){
				LogUtils.debug(ex);
			}
			ids = "" + imageid;
		}
		return ids;
	}
	
	
	private static boolean writeHistoryList(XmlSerializer serializer,
			ArrayList histories, ProgressCallback progressCb) {
		try {
			// A null list writes no historylist element and still counts as success.
			if (histories != null) {
				serializer.startTag("", "historylist");
				int count = histories.size();
				for (int i = 0; i < count; i++) {
					FavoriteItem item = (FavoriteItem) histories.get(i);
					
					// 从action中提取名字
					String action = item.getAction();
					// The name source is the action. A null action gives "". If it parses as an
					// NdActionLink, its URL is used; otherwise extractName is applied to the raw
					// action.
					String bookName = action;
					if(bookName == null) {
						bookName = "";
					} else {
						NdActionLink al = NdActionLink.parse(action);
						if(al != null){
							bookName = al.getUrl();
						}else{
							bookName = UrlUtils.extractName(bookName);
						}
					}
					// displayName goes into the name attribute and name element. The position text
					// uses the escaped raw bookName instead.
					String displayName = getTextOrEmpty(bookName);
						
					serializer.startTag("", "history");
					serializer.attribute("", "bookid", item.getBookId());
					serializer.attribute("", "name", displayName);
					serializer.attribute("", "md5", "");
					
					serializer.attribute("", "del", Integer.toString(item.getDelFlag()));
					
					writeTextElement(serializer, "path", item.getPath());

					serializer.startTag("", "position");
					serializer.attribute("", "type", String.valueOf(item.getType()));
					String bookNames = SqlUtils.escape(bookName);
					serializer.text(bookNames);
					serializer.endTag("", "position");
					writeTextElement(serializer, "chapter", item.getChapterName());
					
					// 由已有值构造阅读位置
					BookPosition bp = null;
					// The book file is consulted only for entries with no action. Entries with an
					// action always get a BookPosition built from stored offset, position and
					// percent.
					if (StringUtils.isEmpty(item.getAction())){
						// percent is passed as the parser's position_type argument.
						bp = createParser(item.getFilePath(), item.getPosition(), item.getPercent());
					}
					if (bp == null){
						bp = new BookPosition(item.getFilePath(), item.getOffset(), item.getPosition(), item.getPercent());
					}
					
					// The stored chapter index is trusted for linked entries of type 1 or 3 and
					// for local umd or ndb books of type 0. All others take it from the computed
					// BookPosition.
					if(!StringUtils.isEmpty(item.getAction())&&(item.getType()==1||item.getType()==3) ||
							isLocalBook(item.getFilePath(), item.getType())) {
						writeTextElement(serializer, "chapterindex", String.valueOf(item.getChapterIndex()));
					} else {
						writeTextElement(serializer, "chapterindex", String.valueOf(bp.getChapterIndex()));
					}
									
					writeTextElement(serializer, "shift", item.getPercent() + "%");
					writeTextElement(serializer, "begin",String.valueOf(bp.getBeginOffset()));
					
					writeTextElement(serializer, "name", displayName);
					writeTextElement(serializer, "timestr", item.getTimeString());
					serializer.endTag("", "history");
					if (progressCb != null) {
						if (progressCb.task.cancelled)
							return false;
						progressCb.task.checkState();
						// Fills the 45 to 60 slice. For example, count 3 and i = 2 gives 45 + 15 *
						// 3 / 3 = 60.
						progressCb
								.setProgress((int) (45.0F + 15.0F * (i + 1) / count));
					}
				}
				serializer.endTag("", "historylist");
			}
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

    // 书签
	private static boolean writeMarkList(XmlSerializer serializer,
			ArrayList bookMarks, ProgressCallback progressCb) {
		try {
			if (bookMarks != null) {
				int totalCount = bookMarks.size();
				// An empty list writes no marklist element at all, so no unmatched mark tag is
				// left open.
				if (totalCount > 0) {
					String preBookMark = null;
					String preBookName = null;
					serializer.startTag("", "marklist");
					int count = bookMarks.size();
					for (int i = 0; i < count; i++) {
						BookMark item = (BookMark) bookMarks.get(i);
						String action = item.getAction();

						// Unlike history, extractName is applied in both cases: to the link's URL
						// when the action parses, else to the raw action.
						String bookName = action;
						if(bookName == null){
							bookName = "";
						}else{
							NdActionLink  al = NdActionLink.parse(action);
							if(al != null){
								action = al.getUrl();
							}
							bookName = UrlUtils.extractName(action);
						}
						
						// 换书时开始新的 mark 节点
						if ((preBookMark == null && preBookName == null) ||
								(!StringUtils.isEmpty(preBookMark) && !preBookMark.equals(item.getBookId())) ||
								(!StringUtils.isEmpty(preBookName) && !preBookName.equals(item.getPath()) ) ) {
							preBookMark = item.getBookId();
							preBookName = item.getPath();

							// Closes the previous group before opening the next. Before the first
							// item nothing is open yet.
							if(i > 0) 
								serializer.endTag("", "mark");
							serializer.startTag("", "mark");
							serializer.attribute("", "bookid", preBookMark);
							serializer.attribute("", "name", getTextOrEmpty(bookName));
							serializer.attribute("", "md5", "");
							
							writeTextElement(serializer, "path", item.getPath());
						}

						// 位置
						serializer.startTag("", "item");
						serializer.attribute("", "del", Integer.toString(item.getDelFlag()));
						
						serializer.startTag("", "position");
						serializer.attribute("", "type", String.valueOf(item.getType()));
						
						// bookName is escaped in place here. It is not reused for the next item's
						// group name, because each iteration recomputes it.
						bookName = SqlUtils.escape(bookName);
						serializer.text(bookName);
						serializer.endTag("", "position");

						// 由已有值构造书签位置
						BookPosition bp = null;
						// The book file is parsed only when there is no action. The fallback uses
						// stored offset, position and percent.
						if (StringUtils.isEmpty(item.getAction())){
							bp = createParser(item.getFilePath(), item.getPosition(), item.getPercent());
						}
						
						if (bp == null){
							bp = new BookPosition(item.getFilePath(), item.getOffset(), item.getPosition(), item.getPercent());
						}

						writeTextElement(serializer, "chapter", item.getChapterName());
						
						if(!StringUtils.isEmpty(item.getAction()) && (item.getType() == 1|| item.getType()==3) ||
								isLocalBook(item.getFilePath(), item.getType())){
							writeTextElement(serializer, "chapterindex", String.valueOf(item.getChapterIndex()));
						}else{
							writeTextElement(serializer, "chapterindex", String.valueOf(bp.getChapterIndex()));
						}
						
						writeTextElement(serializer, "shift", item.getPercent()+ "%");
						writeTextElement(serializer, "begin", String.valueOf(bp.getBeginOffset())); 
						// The bookmark's own name, passed through SonyReaderUtils.LongNameEdit,
						// differs from the book name used in the mark attribute.
						writeTextElement(serializer, "name", SonyReaderUtils.LongNameEdit(item.getMarkName()));
						writeTextElement(serializer, "timestr", item.getTimeString());
						serializer.endTag("", "item");
						if (progressCb != null) {
							if (progressCb.task.cancelled)
								return false;
							progressCb.task.checkState();
							progressCb.setProgress((int) (35.0F + 10.0F * (i + 1) / count));
						}
					}
					// Closes the last open group. This is always safe here because count is above
					// zero, so one group was opened.
					serializer.endTag("", "mark");
					serializer.endTag("", "marklist");
				}
			}
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

    // 批注
	private static boolean writeLabelList(XmlSerializer serializer,
			ArrayList lBookNoteItems, ProgressCallback progressCb) {
		try {
			if (lBookNoteItems != null) {
				int totalCount = lBookNoteItems.size();
				if (totalCount > 0) {
					String preBookMark = null;
					String preBookName = null;

					serializer.startTag("", "labellist");
					int count = lBookNoteItems.size();
					for (int i = 0; i < count; i++) {
						BookNoteItem item = (BookNoteItem) lBookNoteItems.get(i);
						
						// 从action中提取名字
						String bookName = item.getAction();
						NdActionLink al = null;
						// A name is found only when the action parses as an NdActionLink; a null
						// or unparsable action gives an empty name.
						if(bookName!=null){
							al = NdActionLink.parse(bookName);
						}
						if(al != null){
							bookName = UrlUtils.extractName(al.getUrl());
						}else{
							bookName = "";
						}
						String displayName = getTextOrEmpty(bookName);
								
						// Groups consecutive notes into label elements by bookId and path, with
						// the same rules as writeMarkList.
						if ((preBookMark == null && preBookName == null) || 
								(!StringUtils.isEmpty(preBookMark) && !preBookMark.equals(item.getBookId())) ||
								(!StringUtils.isEmpty(preBookName) && !preBookName.equals(item.getPath()))) {
							preBookMark = item.getBookId();
							preBookName = item.getPath();

							if (i > 0)
								serializer.endTag("", "label");
							serializer.startTag("", "label");
							serializer.attribute("", "bookid", preBookMark);
							serializer.attribute("", "name", displayName);
							serializer.attribute("", "md5", "");
							writeTextElement(serializer, "path", item.getPath());
						}
						serializer.startTag("", "item");
						serializer.attribute("", "del", Integer.toString(item.getDelFlag()));

						serializer.startTag("", "position");
						serializer.attribute("", "type", String.valueOf(item.getType()));
						serializer.text(SqlUtils.escape(bookName));
						serializer.endTag("", "position");
						
						// The note's stored length in file positions, later added to the computed
						// begin offset. For example, begin 100 and end 140 give 40, so if bp
						// begins at 210, end is written as 250.
						long selectedSize = item.getEndPosition() - item.getBeginPosition();

					    // 由已有值构造阅读位置
					    BookPosition bp = null;
					    if (StringUtils.isEmpty(item.getAction())){
					    	// Here the parser starts from the note's begin position rather than a
					    	// reading position.
					    	bp = createParser(item.getFilePath(), item.getBeginPosition(), item.getPercent());
					    }
					    if(bp == null){
					    	bp = new BookPosition(item.getFilePath(), item.getOffset(), item.getBeginPosition(), item.getPercent());
					    }
						
						writeTextElement(serializer, "chapter", item.getChapterName());
						
						if((!StringUtils.isEmpty(item.getAction())&&(item.getType()==1||item.getType()==3)) || 
								isLocalBook(item.getFilePath(), item.getType())){
							writeTextElement(serializer, "chapterindex", String.valueOf(item.getChapterIndex()));
						}else{
							writeTextElement(serializer, "chapterindex", String.valueOf(bp.getChapterIndex()));
						}
						
						writeTextElement(serializer, "shift", item.getPercent() + "%");
						writeTextElement(serializer, "begin", String.valueOf(bp.getBeginOffset()));
						writeTextElement(serializer, "end", String.valueOf(bp.getBeginOffset()+selectedSize));
						// colorIndex selects an entry from the configured note color names, and
						// the name rather than the index is sent.
						writeTextElement(serializer, "color", ApplicationInit.getNoteColorNames()[item.getColorIndex()]);
						writeTextElement(serializer, "remark", item.getRemark());
						writeTextElement(serializer, "name", displayName);
						writeTextElement(serializer, "timestr", item.getTimeString());
						serializer.endTag("", "item");
						if (progressCb != null) {
							if (progressCb.task.cancelled)
								return false;
							progressCb.task.checkState();
							// Fills the 25 to 35 slice. For example, count 5 and i = 4 gives 25 +
							// 10 * 5 / 5 = 35.
							progressCb.setProgress((int) (25.0F + 10.0F * (i + 1) / count));
						}
					}
					serializer.endTag("", "label");
					serializer.endTag("", "labellist");
				}
			}
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

	/**
	 * 上传同步模块的数据
	 */
	public final Document sync(int type, ArrayList lBooks,
			ArrayList lHistories, ArrayList lBookMarks,
			ArrayList lBookNoteItems, ProgressCallback progressCb) {
		// Returns null when the XML cannot be built, when the task is cancelled at a checkpoint,
		// or when uploadAndParse yields nothing.
		Document doc = null;
		if (buildXml(type, lBooks, lHistories, lBookMarks, lBookNoteItems, progressCb)) {
			// 压缩
			try {
				new File(uploadZipPath).getParentFile().mkdirs(); // the temp folder, which nothing else makes
				// The plain XML is saved before xmlContent is replaced by its Base64 form on the
				// next line.
				writeFile(uploadXmlPath, xmlContent);
				// The zip content is gzip applied to Base64 text of the UTF-8 XML, the mirror of
				// the decode used for the reply to types 0 to 2.
				xmlContent = Base64Codec.encode(xmlContent.getBytes("UTF-8"));
				File file = new File(uploadZipPath);
				FileOutputStream fos = new FileOutputStream(file);
				GZIPOutputStream out = new GZIPOutputStream(fos);

				out.write(xmlContent.getBytes());
				out.flush();
				fos.flush();

				out.close();
				fos.close();
			} catch (Exception e) {
				LogUtils.error(e);
			}

			// Checkpoint between local encoding and the network step. Progress jumps to 50,
			// whatever the section writers reached.
			if (progressCb != null) {
				if (progressCb.task.cancelled)
					return doc;
				progressCb.task.checkState();
				progressCb
						.setProgress(50);
			}
			// The server reply is held in a local variable, so a cancellation noticed after the
			// upload still returns null.
			Document result = uploadAndParse(type, progressCb);
			if (progressCb != null) {
				if (progressCb.task.cancelled)
					return doc;
				progressCb.task.checkState();
				progressCb.setProgress(100);
			}
			doc = result;
		}
		return doc;
	}

 
	/**
	 * Needed only for type 5 uploads. The value is read by uploadAndParse and sent as is.
	 */
	public final void setUploadUrl(String url) {
		uploadUrl = url;
	}
}
