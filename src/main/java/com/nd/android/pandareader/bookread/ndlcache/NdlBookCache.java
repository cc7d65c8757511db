/*
 * Builds .ndl files, which are zip archives holding a BookInfo.xml and a cover.jpg, for online
 * books, and reads them back. saveBookInfo downloads the server's book info into a temp directory,
 * validates it and rewrites it as BookInfo.xml. It then picks an .ndl name, deleting or stepping
 * around existing files, downloads the cover, zips both and registers the result on the bookshelf.
 * readBookInfoFromNdl and ensureCoverExtracted pull those same two entries back out through the
 * native unzip library. The static lock is shared with DelayedSaveTask, but saveBookInfo itself
 * does not take it, so direct callers are not serialized.
 */
package com.nd.android.pandareader.bookread.ndlcache;

import android.text.TextUtils;
import android.util.Xml;

import b.a.b.a.r;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.zip.ZipJNIInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public final class NdlBookCache {
    /**
     * Used both as the copy buffer length and as the buffer size of the streams wrapping the zip
     * and the input files.
     */
    private static int bufferSize = 8192;
    /**
     * Zero-length array used only as a monitor; DelayedSaveTask synchronizes on it.
     */
    static byte[] lock = new byte[0];

    static {
        // Runs once when the class is initialized, so the library is loaded before any method here
        // reaches ZipJNIInterface.
        ReaderUtils.loadNativeLibrary("unzip");
    }

    /**
     * Recursively adds a file or directory tree; the entry name is the prefix, a separator only
     * when the prefix is non-blank, then the file name. For example, prefix "" and BookInfo.xml
     * give "BookInfo.xml", and a directory "d" holding a.txt gives "d/a.txt" on Android.
     */
    private static void addFileToZip(File f, ZipOutputStream zipoutputsteam, String entryPath) throws IOException {
        entryPath = (new StringBuilder(String.valueOf(entryPath))).append(entryPath.trim().length() == 0 ? "" : File.separator).append(f.getName()).toString();
        // Reinterprets the name's bytes as ISO-8859-1 and decodes them as GB2312; a pure ASCII
        // name passes through unchanged.
        entryPath = new String(entryPath.getBytes("8859_1"), "GB2312");
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            int j = children.length;
            for (int i = 0; i < j; i++)
                addFileToZip(children[i], zipoutputsteam, entryPath);
        } else {
            byte buffer[] = new byte[bufferSize];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(f), bufferSize);
            r zipentry = new r(entryPath);
            zipoutputsteam.putNextEntry(zipentry);
            // Copies until read returns -1, writing only the bytes actually read so that the last
            // short chunk is not padded.
            do {
                int count = bufferedInputStream.read(buffer);
                if (count == -1)
                    break;
                zipoutputsteam.write(buffer, 0, count);
            } while (true);
            bufferedInputStream.close();
            zipoutputsteam.flush();
            zipoutputsteam.closeEntry();
        }
    }

    /**
     * Returns at once; the save happens on a new thread after the two-second delay, and the
     * bookName argument becomes the task's bookFileName.
     */
    public static void saveBookInfoLater(String bookName, String bookId, int resType, String readUrl) {
        (new DelayedSaveTask(bookName, bookId, resType, readUrl)).start();
    }

    public static void saveBookInfo(boolean forceReplace, String bookName, String bookId, int resType,
            String readUrl) {
        // Missing names or ids, or resType -1, make the call a no-op before anything is downloaded
        // or created.
        if (bookName == null || bookName.equals("") || bookId == null || bookId.equals("") || resType == -1)
            return;
        // For example, resType 5 and bookId "123" produce the base info URL followed by
        // "&resType=5&resId=123".
        StringBuffer urlBuffer = new StringBuffer(UrlUtils.buildUrl(AppConfig.bookInfoUrl));
        urlBuffer.append("&resType=" + resType);
        urlBuffer.append("&resId=" + bookId);
        String fileName, imgUrl, readUrl1;
        fileName = "/temp/" + bookName + "/TempBookInfo.xml";
        fileName = StoragePaths.resolveFilePath(fileName, 20971520L); //xml文件路径
        File tempBookInfo = new File(fileName); //xml小文件
        // A non-empty temp file from an earlier call is reused. Otherwise the download is tried
        // twice, and the partial file is deleted after each failure so it is never mistaken for a
        // cached copy. The return after the second failure comes before the try, so the finally
        // cleanup does not run on that path.
        if (!tempBookInfo.exists() || tempBookInfo.length() == 0L) {
            //删除文件，重新下载
            if (DownloadClient.getInstance(HttpMethod.get).postFormWithRetry(urlBuffer.toString(), fileName, true, -1).getCode() != 0) {
                tempBookInfo.delete();
                if (DownloadClient.getInstance(HttpMethod.get).postFormWithRetry(urlBuffer.toString(), fileName, true, -1).getCode() != 0) {
                    tempBookInfo.delete();
                    return;
                }
            }
        }

        try {
            //读取down回来的临时bookinfo.xml
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // A malformed file throws here; the outer catch logs it and the finally still clears
            // the temp directory.
            Document document = documentBuilder.parse(tempBookInfo);
            if (document == null) {
                LogUtils.error(XmlUtils.documentToString(document));
                return;
            }
            Element element = document.getDocumentElement();
            // Any result code other than "0" deletes the temp file so that the next call downloads
            // it again.
            if (!"0".equals(XmlUtils.getTextAtPath(element, "resultState/code"))) {
                tempBookInfo.delete();
                return;
            }
            Element element1 = XmlUtils.findElement(element, "data");
            if (element1 == null) {
                tempBookInfo.delete();
                return;
            }
            String author = XmlUtils.getTextAtPath(element1, "bookname"); //此处命名错误，应该是书名
            // The server's name becomes a directory under /temp, so names with slashes or dot
            // segments are rejected; for example, "a/b" and ".." stop the save.
            if (!isSinglePathSegment(author)) {
                tempBookInfo.delete();
                return;
            }
            String authorName = XmlUtils.getTextAtPath(element1, "author");
            imgUrl = XmlUtils.getTextAtPath(element1, "imgurl");
            readUrl1 = XmlUtils.getTextAtPath(element1, "introduction");
            String temp = XmlUtils.getTextAtPath(element1, "updatetime");
            String chapterNum = XmlUtils.getTextAtPath(element1, "chapternum");
            //校验更新时间格式，格式错误时放弃
            if (!TextUtils.isEmpty(temp))
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(temp).getTime();
            // Tag names must match what readBookInfoFromNdl reads back: bookname, author, bookId,
            // resType, imgUrl, readUrl and introduction. updatetime and chapternum are written but
            // never read there.
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            // Serializer errors are only logged, so stringWriter keeps whatever was written before
            // the failure and that text is still saved.
            try {
                xmlSerializer.setOutput(stringWriter);
                xmlSerializer.startDocument("UTF-8", null);
                xmlSerializer.startTag("", "data");
                xmlSerializer.startTag("", "bookname");
                xmlSerializer.text(author); //此处仍然写的bookname
                xmlSerializer.endTag("", "bookname");
                xmlSerializer.startTag("", "author");
                xmlSerializer.text(authorName);
                xmlSerializer.endTag("", "author");
                xmlSerializer.startTag("", "bookId");
                xmlSerializer.text(bookId);
                xmlSerializer.endTag("", "bookId");
                xmlSerializer.startTag("", "resType");
                xmlSerializer.text(String.valueOf(resType));
                xmlSerializer.endTag("", "resType");
                xmlSerializer.startTag("", "imgUrl");
                xmlSerializer.text(imgUrl);
                xmlSerializer.endTag("", "imgUrl");
                xmlSerializer.startTag("", "readUrl");
                // Strips a trailing guid segment. The candidate runs from the last comma up to but
                // excluding the final character. For example, "x,guid:ab)" gives ",guid:ab", which
                // is removed to leave "x)". A candidate without "guid:" leaves the URL as is.
                int i = readUrl.lastIndexOf(",");
                if(i >= 0) {
                    String temp1 = readUrl.substring(i, readUrl.length() - 1);
                    if(temp1.contains("guid:")) {
                        String readUrl2 = readUrl.replace(temp1, "");
                        xmlSerializer.text(readUrl2);
                        LogUtils.error("readUrl: " + readUrl);
                        LogUtils.error("newReadUrl: " + readUrl2);
                    } else {
                        xmlSerializer.text(readUrl);
                    }
                } else {
                    xmlSerializer.text(readUrl);
                }
                xmlSerializer.endTag("", "readUrl");
                xmlSerializer.startTag("", "introduction");
                xmlSerializer.text(readUrl1);
                xmlSerializer.endTag("", "introduction");
                xmlSerializer.startTag("", "updatetime");
                xmlSerializer.text(temp);
                xmlSerializer.endTag("", "updatetime");
                xmlSerializer.startTag("", "chapternum");
                xmlSerializer.text(chapterNum);
                xmlSerializer.endTag("", "chapternum");
                xmlSerializer.endTag("", "data");
                xmlSerializer.endDocument();
            } catch (Exception e) {
                LogUtils.debug(e);
            }
            String bookInfoXml = stringWriter.toString();
            // The directory comes from the server's name, not the caller's bookName; the finally
            // block clears only /temp/<bookName>.
            String bookInfoPath = "/temp/" + author + "/BookInfo.xml"; //author从xml中获得的，实际为getBookName
            bookInfoPath = StoragePaths.resolveFilePath(bookInfoPath, 20971520L);
            File bookInfoFile = new File(bookInfoPath);
            try {
                // Write errors are only logged; the exists check below decides whether the archive
                // is built.
                if (!bookInfoFile.exists())
                    bookInfoFile.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(bookInfoFile);
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the declared document encoding.
                fileOutputStream.write(bookInfoXml.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception exception) {
                LogUtils.error(exception);
            }
            //从临时xml获取BookInfo成功，此文件用和生成ndl文件
            if (bookInfoFile.exists()) {
                String ndlFileName = "/" + bookName + ".ndl";
                // An empty result means no .ndl of that name exists in any storage location
                // searched.
                String ndlAbsoluteFileName = StoragePaths.findExistingPath(ndlFileName); //实际存储的ndl文件名
                String coverName = "/temp/" + author + "/cover.jpg";
                String coverAbsoluteFileName = StoragePaths.lookupPath(coverName);
                //覆盖或者原数据就不是由该类生成的
                if ((!TextUtils.isEmpty(ndlAbsoluteFileName) && !ndlAbsoluteFileName.toLowerCase().startsWith(StoragePaths.getAppStorageDir().toLowerCase())) || forceReplace) {
                    //直接删除ndl
                    while (!TextUtils.isEmpty(ndlAbsoluteFileName)) {
                        if (!(new File(ndlAbsoluteFileName)).delete())
                            break;
                        ndlAbsoluteFileName = StoragePaths.findExistingPath(ndlFileName);
                    }
                } else {
                    //ndl已经存在
                    if (!TextUtils.isEmpty(ndlAbsoluteFileName)) {
                        //读取现有ndl的bookinfo信息
                        BookInfo bookInfo_ndl = readBookInfoFromNdl(ndlAbsoluteFileName);
                        if (bookInfo_ndl != null) {
                            //此类已经生成过，若一致，则无需更新
                            if (bookId.equalsIgnoreCase(bookInfo_ndl.getBookId()) && !TextUtils.isEmpty(bookInfo_ndl.getResType()) && resType == Integer.parseInt(bookInfo_ndl.getResType()))
                                return;

                            //不是该类生成的，或者bookid不一致，生成一个新文件名
                            for (int suffix = 1; !TextUtils.isEmpty(ndlAbsoluteFileName) || !TextUtils.isEmpty(coverAbsoluteFileName); suffix++) {
                                author = (new StringBuilder(String.valueOf(bookName))).append(String.valueOf(suffix)).toString();
                                ndlFileName = "/" + author + ".ndl";
                                ndlAbsoluteFileName = StoragePaths.findExistingPath(ndlFileName);
                                coverAbsoluteFileName = StoragePaths.findExistingPath("/temp/" + author + "/cover.jpg");
                            }
                            // From here the new name drives the cover path, the archive name and
                            // the finally cleanup.
                            bookName = author;
                        }
                    }
                }
                //开始下载cover
                String coverTempFileName = "/temp/" + author + "/cover.jpg";
                coverTempFileName = StoragePaths.resolveFilePath(coverTempFileName, 20971520L);
                File tempFile_Cover = new File(coverTempFileName);
                // Same reuse-or-retry pattern as the info download. If both tries fail no cover
                // file remains, and addFileToZip then throws, so no archive is produced.
                if (!tempFile_Cover.exists() || tempFile_Cover.length() == 0L) {
                    //删除文件，重新下载
                    if (DownloadClient.getInstance(HttpMethod.get).postFormWithRetry(imgUrl, coverTempFileName, true, -1).getCode() != 0) {
                        tempFile_Cover.delete();
                        if (DownloadClient.getInstance(HttpMethod.get).postFormWithRetry(imgUrl.toString(), coverTempFileName, true, -1).getCode() != 0) {
                            tempFile_Cover.delete();
                        }
                    }
                }

                String ndlPathForSave = StoragePaths.resolveFilePath(ndlFileName, 20971520L);
                try {
                    // Writing to a .tmp file first means an interrupted write never leaves a
                    // half-built archive under the .ndl name.
                    String tmpNdlFileName = (new StringBuilder(String.valueOf(ndlPathForSave))).append(".tmp").toString();
                    File tmpNdlFile = new File(tmpNdlFileName);
                    ZipOutputStream zipoutputsteam = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmpNdlFile), bufferSize));
                    // Both entries sit at the archive root under their plain file names, which are
                    // the exact names readBookInfoFromNdl and ensureCoverExtracted extract.
                    addFileToZip(bookInfoFile, zipoutputsteam, "");
                    addFileToZip(tempFile_Cover, zipoutputsteam, "");
                    zipoutputsteam.close();
                    tmpNdlFile.renameTo(new File(ndlPathForSave));
                    String coverPathOfBook = BookFileUtils.getCoverPath(ndlPathForSave);
                    File cover_path = new File(coverPathOfBook);
                    // The cover is moved next to the book only when none exists there yet, and the
                    // bookshelf record is added only in that case and only when missing.
                    if (!cover_path.exists()) {
                        tempFile_Cover.renameTo(cover_path);
                        if (!BookshelfCache.hasRecord(ndlPathForSave))
                            BookshelfCache.insertFile(ndlPathForSave);
                    }
                } catch (Exception exception) {
                    LogUtils.error(exception);
                }
            }
        } catch (Exception exception) {
            LogUtils.debug(exception);
        }
        finally {
            // Deletes only the directory's direct files; if it holds a subdirectory, the final
            // delete of the directory fails without notice.
            String tempDir = StoragePaths.findExistingPath("/temp/" + bookName);
            LogUtils.debug(tempDir);
            if (!TextUtils.isEmpty(tempDir)) {
                File tempDirFile = new File(tempDir);
                if (tempDirFile.isDirectory()) {
                    String fileNames[] = tempDirFile.list();
                    for (int i = 0; i < fileNames.length; i++)
                        (new File((new StringBuilder(String.valueOf(tempDirFile.getAbsolutePath()))).append("/").append(fileNames[i]).toString())).delete();

                }
                tempDirFile.delete();
            }
        }
    }

    /**
     * Returns true for null, so a missing name passes this check.
     */
    private static boolean isSinglePathSegment(String name) {
        if (name == null)
            return true;
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals(".") && !name.equals("..");
    }

    public static final boolean isNdlFile(String path) {
        // Case-insensitive suffix check: "A.NDL" is true, while null or "" is false.
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".ndl");
    }

    /**
     * A non-empty output file counts as already extracted and skips the native call; otherwise the
     * result is whether the cover.jpg entry was unzipped, with GBK used for entry names.
     */
    public static boolean ensureCoverExtracted(String zipFileName, String outputFileName) {
        File f = new File(outputFileName);
        if (f.exists() && f.length() > 0L)
            return true;
        return ZipJNIInterface.UnZip(zipFileName, "cover.jpg", outputFileName, "GBK");
    }

    /**
     * Returns null for an empty path, a failed extraction or a parse error. Every call extracts
     * into the same /temp/BookInfo.xml, which is left in place afterwards, and updatetime and
     * chapternum are not read back.
     */
    public static BookInfo readBookInfoFromNdl(String zip) {
        if (!StringUtils.isEmpty(zip)) {
            String tempXmlPath = StoragePaths.resolveFilePath("/temp/BookInfo.xml", 20971520L);
            File file = new File(tempXmlPath);
            BookInfo bookInfo;
            // Creates the temp directory so the native unzip has somewhere to write the extracted
            // file.
            if (!file.exists())
                file.getParentFile().mkdirs();
            bookInfo = null;
            try {
                if (ZipJNIInterface.UnZip(zip, "BookInfo.xml", tempXmlPath, "GBK")) {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(file);
                    if (document != null) {
                        Element element = document.getDocumentElement();
                        if (element != null) {
                            bookInfo = new BookInfo();
                            bookInfo.setBookName(XmlUtils.getTextAtPath(element, "bookname"));
                            bookInfo.setAuthor(XmlUtils.getTextAtPath(element, "author"));
                            bookInfo.setBookId(XmlUtils.getTextAtPath(element, "bookId"));
                            bookInfo.setResType(XmlUtils.getTextAtPath(element, "resType"));
                            bookInfo.setImgUrl(XmlUtils.getTextAtPath(element, "imgUrl"));
                            bookInfo.setReadUrl(XmlUtils.getTextAtPath(element, "readUrl"));
                            bookInfo.setIntroduction(XmlUtils.getTextAtPath(element, "introduction"));
                        }
                    }
                }
            } catch (Throwable throwable) {
                // Any failure, including native errors, is logged, and the method returns whatever
                // was built so far, normally null.
                LogUtils.error(throwable);
                return bookInfo;
            }
            return bookInfo;
        } else {
            return null;
        }
    }
}
