package com.nd.android.pandareader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivityTest;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The shelf in the shell's first tab lists the books of its folder, by their names, and opens one tapped; its folders,
 * edit mode (drag, rename, sort), search, and the book picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShelfTest {

    /** The shelf folder outlives the test: its books go, for the tests after */
    @After
    public void noBooks() throws Exception {
        books();
        AppSettings.getInstance().resetSettings();
    }

    @Test
    public void shelfListsTheBooksInItsFolderAndOpensOneTapped() throws Exception {
        File folder = new File(StoragePaths.getAppStorageDir());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "Moby Dick.txt"))) {
            out.write("Call me Ishmael.".getBytes("UTF-8"));
        }

        Activity shell = StartApp.start(null);

        List<String> texts = StartApp.shownTexts(shell);
        assertTrue(texts.toString(), texts.contains("Moby Dick"));

        // a tap on its cover opens it in the reader
        cover(shell, "Moby Dick").performClick();
        Intent reading = shadowOf(shell).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reading.getComponent().getClassName());
        assertEquals(new File(folder, "Moby Dick.txt").getAbsolutePath(), reading.getStringExtra("absolutePath"));
    }

    @Test
    public void theSyncLabelIsAsWideAsItsOwnTextNotTheOneItStartsWith() throws Exception {
        Pandareader shell = (Pandareader) StartApp.start(null);
        BookShelfActivity shelf = (BookShelfActivity) shell.getLocalActivityManager().getCurrentActivity();
        Paint paint = new Paint();
        paint.setTextSize(ReaderUtils.spToPx(14.0F));

        // it reads "Sync", and starts with "Waiting to sync..."
        assertTrue(shelf.syncLabel.getWidth() < paint.measureText(shelf.getString(R.string.syn_waitting)));
    }

    @Test
    public void aFolderTappedShowsItsBooks() throws Exception {
        File folder = new File(StoragePaths.getAppStorageDir(), "Classics");
        folder.mkdirs();
        for (String name : new String[] { "Moby Dick.txt", "Emma.txt" }) {
            new FileOutputStream(new File(folder, name)).close();
        }

        Activity shell = StartApp.start(null);
        cover(shell, "Classics").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = StartApp.shownTexts(shell);
        assertTrue(texts.toString(), texts.containsAll(List.of("Classics", "Up one level", "Moby Dick", "Emma")));
    }

    @Test
    public void editModeOpensOnALongPressAndClosesOnDoneAndOnBack() throws Exception {
        books("Moby Dick", "Emma");
        Pandareader shell = (Pandareader) StartApp.start(null);
        BookShelfActivity shelf = (BookShelfActivity) shell.getLocalActivityManager().getCurrentActivity();
        // Robolectric answers the group's getCurrentActivity() from its own record
        ((ShadowActivityGroup) Shadow.extract(shell)).setCurrentActivity(shelf);

        cover(shell, "Emma").performLongClick();
        assertTrue(shelf.editMode);
        assertEquals(View.GONE, shell.findViewById(R.id.tab_group).getVisibility());
        shelf.findViewById(R.id.shelf_complete_button).performClick();
        assertFalse(shelf.editMode);
        assertEquals(View.VISIBLE, shell.findViewById(R.id.tab_group).getVisibility());

        cover(shell, "Emma").performLongClick();
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shelf.editMode);
        assertEquals(View.VISIBLE, shell.findViewById(R.id.tab_group).getVisibility());
        // outside edit mode the button is the menu button
        shelf.findViewById(R.id.shelf_complete_button).performClick();
        assertTrue(shell.isMenuOpen());
    }

    @Test
    public void aBookDraggedOntoABookMakesAFolderAndOntoAFolderMovesIn() throws Exception {
        BookShelfActivity shelf = inFolder("Moby Dick", "Emma", "Walden");
        Activity shell = shelf.getParent();
        cover(shell, "Emma").performLongClick();
        String newFolder = shelf.getString(R.string.createfolderlabel);

        drag(shelf, "Emma", "Moby Dick");
        File folder = new File(shelf.currentFolder, newFolder);
        assertEquals(Set.of("Moby Dick.txt", "Emma.txt"), Set.of(folder.list()));
        assertEquals(List.of(newFolder, "Walden"), shelfTexts(shell, newFolder, "Walden", "Emma", "Moby Dick"));

        drag(shelf, "Walden", newFolder);
        assertEquals(Set.of("Moby Dick.txt", "Emma.txt", "Walden.txt"), Set.of(folder.list()));
        assertEquals(List.of(newFolder), shelfTexts(shell, newFolder, "Walden", "Emma", "Moby Dick"));

        // a book of a name the folder holds stays out
        new File(shelf.currentFolder, "Emma.txt").createNewFile();
        shelf.loadCurrentFolder();
        shelf.refreshCurrentPage();
        drag(shelf, "Emma", newFolder);
        assertEquals(shelf.getString(R.string.edit_name_failed_for_same_name), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(shelf.currentFolder, "Emma.txt").exists());
        // it flies back to its place on the shelf, where done leaves it
        shelf.findViewById(R.id.shelf_complete_button).performClick();
        assertEquals(List.of(newFolder, "Emma"), shelfTexts(shell, newFolder, "Emma"));
    }

    @Test
    public void inEditModeABookTappedIsRenamedAndTheSortButtonSortsTheShelf() throws Exception {
        BookShelfActivity shelf = inFolder("Moby Dick", "Emma");
        Activity shell = shelf.getParent();
        cover(shell, "Emma").performLongClick();

        // sorted by name
        shelf.findViewById(R.id.shelf_sort_setting_button).performClick();
        ListView orders = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        orders.performItemClick(orders.getChildAt(1), 1, 1);
        assertEquals(List.of("Emma", "Moby Dick"), shelfTexts(shell, "Emma", "Moby Dick"));

        // a name left empty is refused, a name given renames the book
        rename(shelf, "Moby Dick", " ");
        assertEquals(shelf.getString(R.string.edit_name_failed_for_empty_name), ShadowToast.getTextOfLatestToast());
        rename(shelf, "Moby Dick", "Ishmael");
        assertTrue(new File(shelf.currentFolder, "Ishmael.txt").exists());
        shelf.findViewById(R.id.shelf_complete_button).performClick();
        assertEquals(List.of("Emma", "Ishmael"), shelfTexts(shell, "Emma", "Ishmael", "Moby Dick"));
    }

    @Test
    public void theSearchBarShowsTheBooksWhoseNamesHoldTheText() throws Exception {
        BookShelfActivity shelf = inFolder("Moby Dick", "Emma", "Walden");
        Activity shell = shelf.getParent();
        View bar = ((View) shelf.pagerAdapter.getCurrentPageView().getParent()).findViewById(R.id.panel_bs_shelf_opt);

        bar.findViewById(R.id.search_text).requestFocus();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_search).getVisibility());
        ((TextView) bar.findViewById(R.id.search_text)).setText("moby");
        bar.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Search results", "Moby Dick"), shelfTexts(shell, "Search results", "Moby Dick", "Emma", "Walden"));
        // the up button leaves the results
        shelf.findViewById(R.id.btn_uplevel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("Moby Dick", "Emma", "Walden"), Set.copyOf(shelfTexts(shell, "Search results", "Moby Dick", "Emma", "Walden")));
    }

    @Test
    public void theRootListsEachBookReadOnceAndTheOnesOfItsFoldersInThem() throws Exception {
        books("Alpha Tale");
        File folder = new File(StoragePaths.getAppStorageDir(), "Classics");
        folder.mkdirs();
        File inFolder = new File(folder, "Gamma Two.txt");
        // a book of the device's storage outside the shelf's folder, opened from the file browser
        File outside = new File(new File(StoragePaths.getAppStorageDir()).getParent(), "Kappa Book.txt");
        Files.write(inFolder.toPath(), "The book Gamma Two.\n".getBytes("UTF-8"));
        Files.write(outside.toPath(), "The book Kappa Book.\n".getBytes("UTF-8"));
        try {
            for (File book : new File[] { new File(StoragePaths.getAppStorageDir(), "Alpha Tale.txt"), inFolder, outside }) {
                // read in the reader, which keeps the reading record as it leaves the screen
                ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class,
                        new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain")).setup();
                // until its page is laid out: a reader left while its page loads keeps no record
                TextViewerActivityTest.waitForPage(reader.get());
                reader.pause();
            }
            Activity shell = StartApp.start(null);
            assertEquals(List.of("Classics", "Kappa Book", "Alpha Tale"),
                    shelfTexts(shell, "Classics", "Alpha Tale", "Gamma Two", "Kappa Book"));
        } finally {
            outside.delete();
        }
    }

    /**
     * The app started with the shelf's folder Classics open, which holds books of these names, the first the newest
     * (a folder of the test's own: other tests' entries on the shelf do not push these off its page).
     */
    private static BookShelfActivity inFolder(String... names) throws Exception {
        books();
        File folder = new File(StoragePaths.getAppStorageDir(), "Classics");
        folder.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File book = new File(folder, names[i] + ".txt");
            Files.write(book.toPath(), ("The book " + names[i] + ".\n").getBytes("UTF-8"));
            book.setLastModified(System.currentTimeMillis() - i * 60000L);
        }
        Pandareader shell = (Pandareader) StartApp.start(null);
        BookShelfActivity shelf = (BookShelfActivity) shell.getLocalActivityManager().getCurrentActivity();
        BookShelfActivity.openFolder(shelf, shelf.fileList.indexOf(folder));
        shadowOf(Looper.getMainLooper()).idle();
        return shelf;
    }

    /** Taps a book in edit mode and gives the name in the rename dialog that opens. */
    private static void rename(BookShelfActivity shelf, String book, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = shelf.gestureDetector.getViewLocation(cover(shelf, book));
        float x = at[0] + cover(shelf, book).getWidth() / 2f;
        float y = at[1] + cover(shelf, book).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        shelf.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shelf.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a book's cover in edit mode and lets it go over another entry's. */
    private static void drag(BookShelfActivity shelf, String book, String onto) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        int[] from = shelf.gestureDetector.getViewLocation(cover(shelf, book));
        int[] to = shelf.gestureDetector.getViewLocation(cover(shelf, onto));
        float x = from[0] + cover(shelf, book).getWidth() / 2f;
        float y = from[1] + cover(shelf, book).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        shelf.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // held: the book is picked up, and after half a second it may be let go on another
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(600);
        // the controller places the book in window coordinates, which start under the status bar on a
        // device; Robolectric's window starts at the top of the screen
        float toX = x + to[0] - from[0];
        float toY = y + to[1] - from[1] + StatusBarUtil.getStatusBarHeight();
        for (int i = 0; i < 2; i++) {
            // moved there, then held still: the book under it is the target
            shelf.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, toX, toY, 0));
            Thread.sleep(50);
        }
        shelf.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Of these texts, the ones the screen shows, in its order. */
    private static List<String> shelfTexts(Activity activity, String... texts) {
        List<String> shown = new ArrayList<>(StartApp.shownTexts(activity));
        shown.retainAll(List.of(texts));
        return shown;
    }

    /**
     * A shelf with no books (the folders these tests make go too; the app's own folders stay), then books of these
     * names, each with a line of text, the first the newest.
     */
    public static void books(String... names) throws Exception {
        File root = new File(StoragePaths.getAppStorageDir());
        for (File book : BookFileUtils.listBookFiles(root)) {
            book.delete();
        }
        for (File made : root.listFiles((dir, name) -> name.startsWith("New folder") || name.equals("Classics"))) {
            Files.walk(made.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        for (int i = 0; i < names.length; i++) {
            File book = new File(StoragePaths.getAppStorageDir(), names[i] + ".txt");
            try (FileOutputStream out = new FileOutputStream(book)) {
                out.write(("The book " + names[i] + ".\n").getBytes("UTF-8"));
            }
            book.setLastModified(System.currentTimeMillis() - i * 60000L);
        }
    }

    @Test
    public void bookPickerListsTheShelfsBooks() throws Exception {
        File folder = new File(StoragePaths.getAppStorageDir());
        for (String name : new String[] { "Moby Dick.txt", "Emma.txt" }) {
            new FileOutputStream(new File(folder, name)).close();
        }

        Activity picker = Robolectric.buildActivity(BookSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = StartApp.shownTexts(picker);
        assertTrue(texts.toString(), texts.contains("Moby Dick") && texts.contains("Emma"));
    }

    /** The cover of the shelf entry shown under the name. */
    public static View cover(Activity activity, String name) {
        View item = StartApp.shownView(activity.getWindow().getDecorView(), name);
        while (item.findViewById(R.id.shelf_cover) == null) {
            item = (View) item.getParent();
        }
        return item.findViewById(R.id.shelf_cover);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
