/*
 * Builds PDFs in memory with PDFBox and opens each one through PdfViewActivity.openFile from a
 * plain host activity. The intent that call starts is then replayed into a real PdfViewActivity.
 * Native graphics mode makes the rendered page a bitmap with real pixels, so ink can be checked by
 * colour. Page turns are driven by taps at fractions of the view's width, and each tap advances
 * the looper past the single-tap wait. The contents screen is a separate activity whose result is
 * handed back to the reader by hand.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.plugin.PlugInHelper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A PDF opened from a file list reaches the PDF reader, which counts its pages, names the page by its outline and draws it;
 * its contents list the outline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A bare activity used only as a launcher: the intents it starts are read from its shadow.
     */
    private Activity host;

    /**
     * Runs before each test, so every reader finds the plug-in file. The file is empty, which
     * means only its presence is checked here. createNewFile simply returns false if an earlier
     * test already made it.
     */
    @Before
    public void pluginInstalled() throws Exception {
        // the PDF plug-in counts as installed when its library lies in the plug-in folder
        File plugin = new File(PlugInHelper.pluginDir + System.mapLibraryName("pdfparser"));
        plugin.getParentFile().mkdirs();
        plugin.createNewFile();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Checks that openFile targets PdfViewActivity. setup() then takes the reader through create,
     * start and resume with the started intent.
     */
    private PdfViewActivity open(File file) {
        PdfViewActivity.openFile(host, file.getPath(), 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PdfViewActivity.class, started).setup().get();
    }

    @Test
    public void aOnePagePdfOpensWithItsOutlineAndItsPageIsDrawn() throws Exception {
        File file = new File(folder.getRoot(), "moon.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                // black ink on the left half of the page
                content.addRect(0, 0, page.getMediaBox().getWidth() / 2, page.getMediaBox().getHeight());
                content.fill();
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle("Moon Rise");
            PDPageFitDestination destination = new PDPageFitDestination();
            destination.setPage(page);
            item.setDestination(destination);
            outline.addLast(item);
            document.getDocumentCatalog().setDocumentOutline(outline);
            document.save(file);
        }

        PdfViewActivity reader = open(file);

        // Beyond checking that the reader did not close, this asserts the page count from the file
        // and the title of the outline entry that points at page 1.
        assertFalse(reader.isFinishing());
        assertEquals(1, reader.pageCount);
        assertEquals("Moon Rise", reader.getBookmarkTitle());
        Bitmap shown = drawnPage(reader);
        // Sampling at 1/4 and 3/4 of the width, mid-height, falls well inside each half. This
        // needs the bitmap to map the page across its whole width.
        assertEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
        assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));
    }

    /** The page is drawn in the background: waits for its bitmap */
    private static Bitmap drawnPage(PdfViewActivity reader) throws InterruptedException {
        // Polls for up to 20 s of wall time, idling the main looper and sleeping 20 ms per pass.
        // It returns as soon as the selected PageView's image holds a BitmapDrawable with a
        // bitmap, and otherwise fails.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            PageView page = (PageView) reader.readerView.getSelectedView();
            if (page != null && page.pageImage != null && page.pageImage.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) page.pageImage.getDrawable()).getBitmap() != null) {
                return ((BitmapDrawable) page.pageImage.getDrawable()).getBitmap();
            }
        }
        throw new AssertionError("the page was not drawn");
    }

    /** A tap on the page at the fraction x of its width, and the wait for it to count as a single tap */
    private static void tap(PdfViewActivity reader, double x) {
        // The tap lands mid-height at the given fraction of the width, with down and up 50 ms
        // apart at the same point. Advancing the looper 1 s afterwards lets the gesture settle as
        // a single tap before the caller checks the page.
        ReaderView page = reader.readerView;
        float at = (float) (page.getWidth() * x);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at, page.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pagesAreTurnedByTapsAndTheJumpDialogAndTheBackButtonReturns() throws Exception {
        File file = new File(folder.getRoot(), "three.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage());
            }
            document.save(file);
        }
        PdfViewActivity reader = open(file);

        // the right third of the page turns to the next one, the left third back
        tap(reader, 0.9);
        assertEquals(1, reader.getCurrentPage());
        tap(reader, 0.1);
        assertEquals(0, reader.getCurrentPage());
        reader.showDialog(2100);
        // The typed page number counts from 1, so "3" lands on page index 2.
        reader.jumpInput.setText("3");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reader.getCurrentPage());
        // the middle shows the menu, whose back button returns to the page before the jump
        tap(reader, 0.5);
        reader.findViewById(com.nd.android.pandareader_ssj.R.id.button_backwark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reader.getCurrentPage());
        // the menu's seek bar stays once the page is drawn: a touch at its end goes to the last page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawnPage(reader);
        View seek = reader.findViewById(com.nd.android.pandareader_ssj.R.id.seek);
        int[] at = new int[2];
        seek.getLocationInWindow(at);
        float x = at[0] + seek.getWidth() - 1, y = at[1] + seek.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = reader.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(2, reader.getCurrentPage());
    }

    /**
     * Builds a titled outline entry whose destination fits the given page in view.
     */
    private static PDOutlineItem outlineItem(String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(page);
        item.setDestination(destination);
        return item;
    }

    @Test
    public void theContentsListTheOutlineAndTheReaderGoesToThePageTapped() throws Exception {
        File file = new File(folder.getRoot(), "parts.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage());
            }
            // The outline is Part One (page 0), holding Rise (page 1), then Part Two (page 2).
            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem partOne = outlineItem("Part One", document.getPage(0));
            partOne.addLast(outlineItem("Rise", document.getPage(1)));
            outline.addLast(partOne);
            outline.addLast(outlineItem("Part Two", document.getPage(2)));
            document.getDocumentCatalog().setDocumentOutline(outline);
            document.save(file);
        }
        PdfViewActivity reader = open(file);
        // Two taps on the right move the reader to page 2 before the contents are opened.
        tap(reader, 0.9);
        tap(reader, 0.9);

        // the menu's Contents button shows with the menu and opens the contents on the part of the page
        View contentsButton = reader.findViewById(com.nd.android.pandareader_ssj.R.id.txt_content);
        assertFalse(contentsButton.isShown());
        tap(reader, 0.5);
        assertTrue(contentsButton.isShown());
        contentsButton.performClick();
        assertFalse(contentsButton.isShown());
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(PdfInfoActivity.class.getName(), asked.intent.getComponent().getClassName());
        PdfInfoActivity contents = Robolectric.buildActivity(PdfInfoActivity.class, asked.intent).setup().get();
        ListView list = contents.contentList;
        assertTrue(list.isShown());
        // Parts start closed: only the two top-level titles are listed.
        assertEquals(List.of("Part One", "Part Two"), titles(list));
        // a tap on a closed part opens it, a tap on a chapter goes to its page
        list.performItemClick(null, 0, 0);
        assertFalse(contents.isFinishing());
        assertEquals(List.of("Part One", "Rise", "Part Two"), titles(list));
        list.performItemClick(null, 1, 1);
        assertTrue(contents.isFinishing());
        // Robolectric does not deliver results between activities built separately, so the
        // contents' result code and intent are passed to the reader here.
        shadowOf(reader).receiveResult(asked.intent, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 is the page Rise's destination names.
        assertEquals(1, reader.getCurrentPage());
    }

    /**
     * getView is called with no view to reuse, so each row is built fresh. The title is read from
     * the row's second child.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /** A PDF of two pages, locked with the password "moon". */
    private File lockedPdf() throws Exception {
        File file = new File(folder.getRoot(), "locked.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            // "owner" is the owner password and "moon" the user password needed to open the file.
            // The key is 128 bits.
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "moon", new AccessPermission());
            policy.setEncryptionKeyLength(128);
            document.protect(policy);
            document.save(file);
        }
        return file;
    }

    @Test
    public void aLockedPdfOpensOnlyWithItsPassword() throws Exception {
        File file = lockedPdf();

        PdfViewActivity reader = open(file);
        // Opening the locked file shows a password dialog first, before any page count is known.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        reader.passwordInput.setText("sun");
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong password brings up a new dialog rather than reusing the first, so the test
        // compares instances.
        AlertDialog askedAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(asked, askedAgain);
        assertTrue(askedAgain.isShowing());
        reader.passwordInput.setText("moon");
        askedAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, reader.pageCount);
        assertFalse(reader.isFinishing());
        tap(reader, 0.5);
        // the top bar's back arrow and Contents show with their images, so they take room and taps
        for (int id : new int[] {com.nd.android.pandareader_ssj.R.id.top_back, com.nd.android.pandareader_ssj.R.id.txt_content}) {
            // A width above zero shows each view was laid out with room, not just made visible.
            assertTrue(reader.findViewById(id).isShown() && reader.findViewById(id).getWidth() > 0);
        }
    }

    @Test
    public void leavingALockedPdfAtItsPasswordPromptKeepsTheReadingPlace() throws Exception {
        File file = lockedPdf();
        // Seeds the history with this file at page 2, section 2, 100 percent, and closes the store
        // so the reader opens its own connection.
        FavoriteStore history = new FavoriteStore();
        history.open();
        FavoriteItem read = new FavoriteItem();
        read.setPath(file.getPath());
        read.setPageIndex(2);
        read.setSectionIndex(2);
        read.setPercent(100);
        read.setTime(System.currentTimeMillis());
        history.add(read);
        history.close();

        PdfViewActivity.openFile(host, file.getPath(), 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<PdfViewActivity> reader = Robolectric.buildActivity(PdfViewActivity.class, started).setup();
        // the home key while the password is asked for
        reader.pause();

        history.open();
        FavoriteItem kept = history.findByPath(file.getPath());
        history.close();
        // The page and percent read back are those seeded above.
        assertEquals(2, kept.getPageIndex());
        assertEquals(100, kept.getPercent());
    }

    @Test
    public void aBrokenPdfClosesTheReader() throws Exception {
        File file = new File(folder.getRoot(), "broken.pdf");
        // The file has a PDF header and nothing usable after it.
        Files.write(file.toPath(), "%PDF-1.4 not really".getBytes());

        PdfViewActivity reader = open(file);

        // The reader keeps no parser for the broken file and finishes itself.
        assertNull(reader.parser);
        assertTrue(reader.isFinishing());
    }
}
