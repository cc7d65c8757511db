/*
 * Builds small EPUB archives in a temporary folder, opens them through StartApp or
 * EpubInfoActivity, and checks what the reader and the contents screen do with them. epub() zips
 * alternating entry names and texts, and tinyBook() uses it to build a complete two-chapter book.
 * The test helpers read private reader state through ReflectionHelpers: shown() reads the page
 * held by the text view, and contents() polls the main looper until the chapter list is filled.
 * Every book is named after the temporary folder's root, so the per-book unpack folder
 * "temp/<name>/" differs from test to test.
 */
package com.nd.android.pandareader.bookread.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.bookread.text.textpanel.CircularObjectDeque;
import com.nd.android.pandareader.bookread.text.textpanel.PageBitmap;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivityTest;

import com.nd.android.pandareader_ssj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An EPUB handed to the app opens in the reader on its first chapter, unpacked where the reader reads it; its
 * contents list the chapters of its table of contents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubReadTest {

    /**
     * A fresh directory for each test, deleted afterwards; its root's name also names each book,
     * so no test reuses another test's unpacked copy.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments come in pairs: each even index is an entry name and the next index is that entry's
     * text, written as UTF-8 in the order given. An odd count throws
     * ArrayIndexOutOfBoundsException at i + 1. For example, ("a", "x", "b", "y") yields the
     * entries a and b.
     */
    static File epub(File file, String... namesAndTexts) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // The try block has already closed the stream, so the zip's central directory is on disk
        // before the file is returned.
        return file;
    }

    /**
     * container.xml points to OEBPS/content.opf, whose spine orders c1 before c2 and whose NCX
     * labels them "The Rabbit" and "The Toad". Chapter one has an XML declaration without an
     * encoding, an English and a Chinese paragraph, and nights() on the same line. Chapter two has
     * no declaration at all.
     */
    static File tinyBook(File file) throws Exception {
        return epub(file,
                "mimetype", "application/epub+zip",
                "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                        + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                        + "</rootfiles></container>",
                "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                        + " version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                        + "<dc:title>Moon Tales</dc:title><dc:creator>Li</dc:creator><dc:identifier id=\"id\">m1</dc:identifier>"
                        + "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                        + "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
                "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                        + "<head/><docTitle><text>Moon Tales</text></docTitle><navMap>"
                        + "<navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>The Rabbit</text></navLabel>"
                        + "<content src=\"text/ch1.xhtml\"/></navPoint>"
                        + "<navPoint id=\"p2\" playOrder=\"2\"><navLabel><text>The Toad</text></navLabel>"
                        + "<content src=\"text/ch2.xhtml\"/></navPoint></navMap></ncx>",
                "OEBPS/text/ch1.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                        + "<title>The Rabbit</title></head><body><p>A rabbit lives on the moon.</p><p>玉兔住在月亮上。</p>" + nights() + "</body></html>",
                "OEBPS/text/ch2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>A toad too.</p></body></html>");
    }

    /** More than a page of paragraphs, on the one line of the chapter's file */
    private static String nights() {
        // Twelve paragraphs are enough to give chapter one several pages, which the chapter-turn
        // test needs: its last page holds "Night 12" but not the opening paragraph.
        StringBuilder nights = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            nights.append("<p>Night ").append(i).append(": it pounds the herbs of long life under the cassia tree.</p>");
        }
        return nights.toString();
    }

    /** The paragraphs of the reader's page (none while it is laid out), without their markup */
    private static String shown(Activity reader) {
        StringBuilder shown = new StringBuilder();
        // The field textDraw's chapterList deque is read at slot 2, which these tests take as the
        // page on screen. getAt gives null before layout, which yields an empty string.
        Object page = ((CircularObjectDeque) ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "textDraw"), "chapterList")).getAt(2);
        for (Object paragraph : page == null ? List.of() : ((PageBitmap) page).getParagraphs()) {
            // NUL characters and surrounding whitespace are stripped, and every paragraph ends
            // with '|'. A search for "|text|" therefore matches one whole paragraph, and only when
            // another paragraph comes before it on the page.
            shown.append(((PageLayout) paragraph).getText().toString().replace("\0", "").trim()).append('|');
        }
        return shown.toString();
    }

    /** The contents of the book as the reader asks for them, once they are read */
    private static EpubInfoActivity contents(File book) throws InterruptedException {
        // The same extras the reader sends: the book's path and chapter 0.
        Intent intent = new Intent().putExtra("absolutePath", book.getPath()).putExtra("chapterIndex", 0);
        EpubInfoActivity contents = Robolectric.buildActivity(EpubInfoActivity.class, intent).setup().get();
        // The adapter is still null right after setup, so the loop polls up to 50 times, 20 ms
        // apart (about one second), idling the main looper each time so posted work can fill the
        // list.
        for (int i = 0; i < 50 && contents.contentList.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return contents;
    }

    @Test
    public void theReaderOpensTheFirstChapter() throws Exception {
        // the app unpacks a book once, into a folder named after it: a name of its own
        String name = folder.getRoot().getName();
        // The book is named "<root name>.epub", and that name is expected again in the unpack path
        // below.
        File book = tinyBook(new File(folder.getRoot(), name + ".epub"));

        // Returns the activity the app lands on for this book.
        Activity reader = StartApp.start(book);

        assertTrue(reader instanceof TextViewerActivity);
        assertEquals("The Rabbit", ReflectionHelpers.getField(reader, "chapterName"));
        String chapter = ReflectionHelpers.getField(reader, "realPath");
        // realPath is the extracted chapter file: the OPF's folder OEBPS joined with the manifest
        // href text/ch1.xhtml, inside temp/<name>/.
        assertTrue(chapter, chapter.endsWith("temp/" + name + "/OEBPS/text/ch1.xhtml"));
        // Reading the file proves the chapter was actually extracted there, not only that the path
        // was built.
        assertTrue(new String(Files.readAllBytes(new File(chapter).toPath()), StandardCharsets.UTF_8)
                .contains("A rabbit lives on the moon."));
        // the page shows the chapter's text, its paragraphs without their markup
        assertTrue(shown(reader), shown(reader).contains("|A rabbit lives on the moon.|"));
        // in UTF-8 (its file has no byte order mark and declares no encoding), as Chinese text
        assertTrue(shown(reader), shown(reader).contains("|玉兔住在月亮上。|"));
    }

    @Test
    public void aTurnPastAChaptersLastPageOpensTheNextChapterAndBackFromItsFirstPageThePreviousAtItsEnd() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(tinyBook(new File(folder.getRoot(), folder.getRoot().getName() + ".epub")));
        // textDraw is the page view; its size sets where the taps below land.
        View page = ReflectionHelpers.getField(reader, "textDraw");
        Intent next = null;
        for (int i = 0; i < 10 && next == null; i++) {   // the first chapter's pages, then past its last
            // A tap 10 px from the right edge at mid-height turns forward. Past the last page, it
            // starts another activity instead. The loop stops at the first captured intent, giving
            // up after ten taps.
            TextViewerActivityTest.tap(reader, page.getWidth() - 10, page.getHeight() / 2);
            next = shadowOf(reader).getNextStartedActivity();
        }
        // Index 1 is the second spine entry, counted from zero.
        assertEquals(1, next.getIntExtra("chapterIndex", -1));

        // The captured intent is replayed by hand to build the next reader.
        TextViewerActivity second = Robolectric.buildActivity(TextViewerActivity.class, next).setup().get();
        assertEquals("The Toad", ReflectionHelpers.getField(second, "chapterName"));
        TextViewerActivityTest.waitForPage(second);   // a tap turns a page once the page is laid out
        // A tap 10 px from the left edge turns back; on the chapter's first page, that asks for
        // the previous chapter. The first reader's height is reused because both readers have the
        // same screen size.
        TextViewerActivityTest.tap(second, 10, page.getHeight() / 2);
        Intent back = shadowOf(second).getNextStartedActivity();
        assertEquals(0, back.getIntExtra("chapterIndex", -1));
        // the first chapter, all on one line of its file, opens at its last page
        TextViewerActivity first = Robolectric.buildActivity(TextViewerActivity.class, back).setup().get();
        // Opening at the end needs the whole one-line chapter laid out, so this polls up to 100
        // times, 20 ms apart, until a "Night" paragraph appears.
        for (int i = 0; i < 100 && !shown(first).contains("|Night"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "Night 12" without "A rabbit" shows the chapter opened on its last page, not its first.
        assertTrue(shown(first), shown(first).contains("Night 12: it pounds") && !shown(first).contains("A rabbit"));
    }

    @Test
    public void withoutATableOfContentsTheSpineGivesTheChapters() throws Exception {
        String name = folder.getRoot().getName();
        // This book has no mimetype entry, no NCX, no toc attribute and no namespaces. Its spine
        // lists b before a, so b.html must become the first chapter even though the manifest lists
        // a first.
        File book = epub(new File(folder.getRoot(), name + ".epub"),
                "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"book.opf\"/></rootfiles></container>",
                "book.opf", "<package><manifest><item id=\"a\" href=\"a.html\"/><item id=\"b\" href=\"b.html\"/>"
                        + "</manifest><spine><itemref idref=\"b\"/><itemref idref=\"a\"/></spine></package>",
                "a.html", "<html><body>Second.</body></html>",
                "b.html", "<html><body>First.</body></html>");

        Activity reader = StartApp.start(book);

        String chapter = ReflectionHelpers.getField(reader, "realPath");
        assertTrue(chapter, chapter.endsWith("temp/" + name + "/b.html"));
    }

    @Test
    public void aPartWithChaptersUnderItStaysInTheContentsWhileAChapterOpens() throws Exception {
        // The NCX nests "Rise" and "Set" under "Part One". The part and "Rise" both point into
        // a.html, "Rise" through the fragment #rise.
        File book = epub(new File(folder.getRoot(), folder.getRoot().getName() + ".epub"),
                "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"book.opf\"/></rootfiles></container>",
                "book.opf", "<package><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                        + "<item id=\"a\" href=\"a.html\"/><item id=\"b\" href=\"b.html\"/></manifest>"
                        + "<spine toc=\"ncx\"><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
                "toc.ncx", "<ncx><navMap><navPoint><navLabel><text>Part One</text></navLabel><content src=\"a.html\"/>"
                        + "<navPoint><navLabel><text>Rise</text></navLabel><content src=\"a.html#rise\"/></navPoint>"
                        + "<navPoint><navLabel><text>Set</text></navLabel><content src=\"b.html\"/></navPoint>"
                        + "</navPoint></navMap></ncx>",
                "a.html", "<html><body>Rise.</body></html>",
                "b.html", "<html><body>Set.</body></html>");
        EpubInfoActivity contents = contents(book);
        ListView list = contents.contentList;

        // Nested points are flattened into three rows in order, part first, so "Set" sits at
        // position 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Set", ((EpubChapterEntry) list.getAdapter().getItem(2)).getTitle());
        // A tap on the part row leaves the contents open; a tap on the chapter row finishes it.
        list.performItemClick(null, 0, 0);
        assertFalse(contents.isFinishing());
        list.performItemClick(null, 2, 2);
        assertTrue(contents.isFinishing());
        // The result is the row position 2, although the spine has only two entries.
        assertEquals(2, shadowOf(contents).getResultIntent().getIntExtra("chapterIndex", -1));
    }

    @Test
    public void aBrokenBookIsReportedAndTheReaderCloses() throws Exception {
        // With only a mimetype entry and no container.xml, the book cannot be parsed.
        File book = epub(new File(folder.getRoot(), folder.getRoot().getName() + ".epub"), "mimetype", "application/epub+zip");

        Activity reader = StartApp.start(book);

        // The reader closes itself and shows the epub_parser_fail message as a toast.
        assertTrue(reader.isFinishing());
        assertEquals(reader.getString(R.string.epub_parser_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theContentsListTheChaptersAndHandBackTheOneTapped() throws Exception {
        File book = tinyBook(new File(folder.getRoot(), folder.getRoot().getName() + ".epub"));

        EpubInfoActivity contents = contents(book);

        ListView list = contents.contentList;
        assertTrue(list.isShown());
        // One row per NCX point, in playOrder: index 0 is The Rabbit and index 1 is The Toad.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("The Rabbit", ((EpubChapterEntry) list.getAdapter().getItem(0)).getTitle());
        assertEquals("The Toad", ((EpubChapterEntry) list.getAdapter().getItem(1)).getTitle());
        // Tapping row 1 finishes the screen with RESULT_OK and hands back chapterIndex 1 for the
        // reader to open.
        list.performItemClick(null, 1, 1);
        assertTrue(contents.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contents).getResultCode());
        assertEquals(1, shadowOf(contents).getResultIntent().getIntExtra("chapterIndex", -1));
    }
}
