/*
 * Reads an unpacked book's BookInfo.xml, held in a temp folder named from the book's file name and
 * size, and keeps its metadata and chapter names in fields for the getters. parse() reads that one
 * file twice: a pull parser fills the metadata fields, then a plain text scan collects every
 * ChapterName element, in file order, into chapterNames. getChapterName has data only after
 * parse() has run.
 */
package com.nd.android.pandareader.bookread.unzip;

import android.util.Xml;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class BookInfoParser {
    private String bookId = null;

    private String bookName = null;

    private String author = null;

    private String updateDate = null;

    private String updateTime = null;

    private int totalChapters = 0;

    private String summary = null;

    private String fileName = null;

    private ArrayList chapterNames = new ArrayList();

    private String filePath = null;

    public BookInfoParser(String bookPath) {
        super();
        filePath = bookPath;
        // Keeps the part between the last "/" and the last ".", so "/sdcard/books/abc.ndz" gives
        // "abc"; a path with no "." makes substring throw.
        fileName = bookPath.substring(bookPath.lastIndexOf("/") + 1, bookPath.lastIndexOf("."));
    }

    /**
     * Copies the text of known tags into fields; the list is only cleared at document start. Any
     * exception, such as a non-numeric chapter count or a short time value, is logged and ends the
     * walk with the fields filled so far. Returning at summary means tags after it are never read.
     */
    private void parseXml(BufferedInputStream bis, ArrayList cs) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(bis, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    cs.clear();
                    break;
                case XmlPullParser.START_TAG:
                    if ("name".equals(parser.getName())) {
                        this.bookName = parser.nextText();
                    } else if ("author".equals(parser.getName())) {
                        this.author = parser.nextText();
                    } else if ("updatetime".equals(parser.getName())) {
                        String updateTimes = parser.nextText();
                        // The value is split by position: characters 0 to 9 become the date and 11
                        // to 18 the time, skipping the separator at 10. Text shorter than 19
                        // characters throws here.
                        this.updateDate = updateTimes.substring(0, 10);
                        this.updateTime = updateTimes.substring(11, 19);
                    } else if ("totalchapter".equals(parser.getName())) {
                        this.totalChapters = Integer.parseInt(parser.nextText());
                    } else if ("summary".equals(parser.getName())) {
                        this.summary = parser.nextText();
                        return;
                    } else if ("bookid".equals(parser.getName())) {
                        this.bookId = parser.nextText();
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }

    }

    /**
     * Scans the file as text so ChapterName elements are found wherever they sit. Text arrives in
     * 2056-char chunks appended to a sliding buffer, and each complete start/end pair yields one
     * name and is cut from the buffer front. Returns false on a read error, or when an open tag
     * has no close within 1024 buffered characters.
     */
    private boolean parseChapters(String fileName) {
        boolean result = true;
        try {
            chapterNames.clear();
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            StringBuffer buffer = new StringBuffer(4128);
            char[] buf = new char[2056];
            int count;

            String STR_CHAP_START = "<ChapterName>";
            String STR_CHAP_END = "</ChapterName>";

            int startTagLen = STR_CHAP_START.length();
            int endTagLen = STR_CHAP_END.length();

            int tagStart = -1;
            int tagEnd = -1;
            while ((count = br.read(buf)) != -1) {
                buffer.append(buf, 0, count);
                XmlUtils.unescapeXml(buffer);

                while (true) {
                    // tagStart survives across reads: when only the start tag has arrived, the
                    // buffer is left untouched, so the same index stays valid after the next chunk
                    // is appended.
                    if (tagStart == -1) {
                        tagStart = buffer.indexOf(STR_CHAP_START);
                        if (tagStart == -1) {
                            // With no start tag in over 200 buffered chars, only the last 20 are
                            // kept, enough to hold a partly read 13-char "<ChapterName>" for the
                            // next chunk.
                            if (buffer.length() > 200) {
                                buffer.delete(0, buffer.length() - 20);
                            }
                            break;
                        }
                    }

                    tagEnd = buffer.indexOf(STR_CHAP_END, tagStart);
                    if (tagEnd == -1) {
                        if (buffer.length() > 1024) {
                            return false;
                        }
                        break;
                    }

                    chapterNames.add(buffer.substring(tagStart + startTagLen, tagEnd));
                    // Cutting through the end tag moves the next search back to offset 0, so
                    // tagStart must be reset.
                    buffer.delete(0, tagEnd + endTagLen);
                    tagStart = -1;
                }
            }
            br.close();
        } catch (Exception e) {
            LogUtils.error(e);
            result = false;
        }
        return result;
    }

    /**
     * num is 1-based: 1 returns the first name, and any num past the parsed count returns "".
     */
    public String getChapterName(int num) {
        if ((num > chapterNames.size()) || (num > chapterNames.size())) {
            return "";
        }
        return (String) chapterNames.get(num - 1);
    }

    /**
     * Builds the temp path from the bare name plus the book's byte length, e.g. "abc" of 12345
     * bytes gives "/temp/NDZ/abc12345/BookInfo.xml" for StoragePaths. Returns true once the book
     * exists and that file opens; errors inside either parse are logged there and do not change
     * the result.
     */
    public boolean parse() {
        boolean result = false;
        File book = new File(filePath);
        if (book.exists()) {
            String tempPath = StoragePaths.resolveWritePath("/temp/NDZ/" + fileName
                    + book.length() + "/BookInfo.xml");
            try {
                LogUtils.info("NDZ_Parser Begin........................................");
                FileInputStream fis = new FileInputStream(new File(tempPath));
                BufferedInputStream bis = new BufferedInputStream(fis, 80960);
                parseXml(bis, chapterNames);
                bis.close();
                fis.close();
                parseChapters(tempPath);

                LogUtils.info("NDZ_Parser End........................................");
                result = true;
            } catch (Exception e) {
                LogUtils.error(e);
                result = false;
            }
        }
        return result;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public String getSummary() {
        return summary;
    }

}
