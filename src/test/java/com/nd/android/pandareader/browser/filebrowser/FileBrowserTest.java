/*
 * Drives the file browser activity over folders built in a temporary directory: what it lists and
 * in what order, how each book type is opened, sorting from its dialog, keyword search in the
 * folder or the whole storage, and the long-press operations of rename, copy to the library, new
 * folder and delete. The helpers form a chain: browse starts the activity on a path and waits for
 * its adapter, rows reads the names from that adapter, open clicks a row and takes the started
 * intent, and operate picks an entry of the long-press menu, which answer then confirms in the
 * dialog that follows. Listing and file work finish in the background, so each step polls the main
 * looper until the list shows what the test waits for. The sort order lives in a settings object
 * shared by all tests, which is why it is set back after each one.
 */
package com.nd.android.pandareader.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.browser.compressfile.CompressFileActivity;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The file browser lists a folder (folders first) and opens each book in the reader of its type. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The settings object outlives the test: the name order again for the next ones */
    @After
    public void nameOrder() {
        // Sort mode 0 is the name order that the other tests' expected rows assume.
        AppSettings.getInstance().setSortMode(0);
    }

    /**
     * Reads names from the adapter, not from the views, so rows that were never laid out still
     * count.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileEntry) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * A depth-first search that returns the first ListView found, which here is the list a dialog
     * shows its choices in.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The view instanceof ViewGroup check is part of the loop condition, so a leaf view that
        // is not a list ends the search at once with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static FileBrowser browse(File dir) throws Exception {
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
                new Intent().putExtra("Path", dir.getPath())).setup().get();
        ListView list = browser.findViewById(com.nd.android.pandareader_ssj.R.id.list);
        // Listing happens off the main thread: the adapter stays null until it is posted, so this
        // waits up to 100 rounds of 20 ms.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return browser;
    }

    /** Clicks the row named name and gives the activity it starts */
    private static Intent open(FileBrowser browser, String name) {
        ListView list = browser.findViewById(com.nd.android.pandareader_ssj.R.id.list);
        // indexOf gives -1 when name is not listed, and the click is then made at position -1.
        int row = rows(list).indexOf(name);
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no activity, as it does for a folder or for a file
        // gone from the disk.
        return shadowOf(browser).getNextStartedActivity();
    }

    @Test
    public void theOrderChosenInTheSortDialogOrdersTheListAndIsKept() throws Exception {
        File dir = folder.newFolder("books");
        // The sizes 1, 3 and 2 bytes make the largest-first order b, c, a differ from the name
        // order a, b, c.
        Files.write(new File(dir, "a.txt").toPath(), new byte[1]);
        Files.write(new File(dir, "b.txt").toPath(), new byte[3]);
        Files.write(new File(dir, "c.txt").toPath(), new byte[2]);
        FileBrowser browser = browse(dir);
        ListView list = browser.findViewById(com.nd.android.pandareader_ssj.R.id.list);

        browser.showDialog(6020);
        // the orders offered: name, newest, largest, type
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
        for (int i = 0; i < 100 && rows(list).indexOf("b.txt") != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // subList(1, 4) leaves out the first row, which in a listed folder is the up-level row.
        assertEquals(List.of("b.txt", "c.txt", "a.txt"), rows(list).subList(1, 4));
        // The chosen index is saved to the settings as it stands, here 2.
        assertEquals(2, AppSettings.getInstance().getSortMode());
    }

    @Test
    public void aSearchOfTheFolderOrTheWholeStorageListsTheBooksNamedByTheKeyword() throws Exception {
        File dir = folder.newFolder("books");
        new File(dir, "old").mkdir();
        // Moon-a.txt sits in a subfolder and starts with a capital, so finding it shows the search
        // goes into subfolders and does not mind case; sun.txt has no keyword and must drop out.
        for (String name : new String[] {"old/Moon-a.txt", "moon-b.epub", "sun.txt"}) {
            new File(dir, name).createNewFile();
        }
        FileBrowser browser = browse(dir);
        ListView list = browser.findViewById(com.nd.android.pandareader_ssj.R.id.list);

        browser.keywordText.setText("moon");
        browser.searchButton.performClick();
        // the scope asked: this folder
        ListView scopes = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        scopes.performItemClick(null, 0, 0);
        // The search is done once sun.txt is gone from the list, which the loop polls for.
        for (int i = 0; i < 100 && rows(list).contains("sun.txt"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> found = rows(list);
        // The first row is a title built from the count of hits, 2, with an empty scope text for a
        // folder search.
        assertEquals(browser.getString(com.nd.android.pandareader_ssj.R.string.title_hint_result, 2, ""), found.get(0));
        // Only the set of hits is checked, so they are sorted here before comparing.
        assertEquals(List.of("Moon-a.txt", "moon-b.epub"), found.subList(1, found.size()).stream().sorted().toList());
        Intent text = open(browser, "Moon-a.txt");
        // The hit's row opens the file at its real place in the subfolder, not a path under the
        // folder that was browsed.
        assertEquals(new File(dir, "old/Moon-a.txt").getAbsolutePath(), text.getStringExtra("absolutePath"));

        // the whole storage: a book in a folder of the storage outside the library is found, and copied to it
        File outside = new File(StoragePaths.dataRoot, "Download/" + folder.getRoot().getName() + "-moon.txt");
        outside.getParentFile().mkdirs();
        outside.createNewFile();
        browser.keywordText.setText(folder.getRoot().getName() + "-moon");
        browser.searchButton.performClick();
        // Index 1 of the scope dialog is the whole storage.
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        waitFor(list, outside.getName(), true);
        assertTrue(rows(list).toString(), rows(list).contains(outside.getName()));
        // Index 0 of the long-press menu of a file outside the library is copy to library.
        operate(browser, outside.getName(), 0);
        File copy = new File(StoragePaths.getAppStorageDir(), outside.getName());
        waitForCopy(browser, copy);
        assertTrue(copy.exists());
        // the whole storage is searched again: the book and its copy are listed
        for (int i = 0; i < 100 && rows(list).size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String whole = browser.getResources().getStringArray(com.nd.android.pandareader_ssj.R.array.list_whole_search)[1];
        // The title now carries the whole-storage label from the string array, and both rows bear
        // the same name, one for the file in Download and one for its copy.
        assertEquals(List.of(browser.getString(com.nd.android.pandareader_ssj.R.string.title_hint_result, 2, whole),
                outside.getName(), outside.getName()), rows(list));
        // Both files are outside the temporary folder and would outlive the test, so they are
        // removed by hand.
        outside.delete();
        copy.delete();
    }

    /** Long-presses the row named name and picks the operation at index of the menu offered */
    private static void operate(FileBrowser browser, String name, int index) {
        ListView list = browser.findViewById(com.nd.android.pandareader_ssj.R.id.list);
        int row = rows(list).indexOf(name);
        // The long-click listener is called directly with no view; only the list and the row
        // position are passed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(ListView list, String name, boolean listed) throws InterruptedException {
        // Polls up to 100 rounds of 20 ms until the presence of name in the list matches listed,
        // and returns either way, so the caller's own assertions tell whether it happened.
        for (int i = 0; i < 100 && rows(list).contains(name) != listed; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a copy to the library: the copied file, then the waiting dialog of its list refresh gone */
    private static void waitForCopy(FileBrowser browser, File copy) throws InterruptedException {
        // A copy is done only once the file exists and the browser no longer shows its waiting
        // state, so both are polled.
        for (int i = 0; i < 100 && (!copy.exists() || browser.isWaiting()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types text into the field of the dialog shown last and confirms it */
    private static void answer(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A field of 0 means the dialog has no text to fill, as in the delete confirmation, and
        // only its positive button is pressed.
        if (field != 0) {
            ((EditText) dialog.findViewById(field)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBookIsRenamedCopiedToTheLibraryAndDeletedFromItsMenuWhereAFolderIsMade() throws Exception {
        File dir = folder.newFolder("books");
        new File(dir, "b.txt").createNewFile();
        FileBrowser browser = browse(dir);
        ListView list = browser.findViewById(com.nd.android.pandareader_ssj.R.id.list);
        // the library is the app's folder, kept between runs: a name of this test's own
        String name = folder.getRoot().getName() + ".txt";
        // The copy is expected in the app's library folder under the renamed name.
        File copy = new File(StoragePaths.getAppStorageDir(), name);

        // outside the library a file offers: copy to library, rename, new folder, delete, send
        operate(browser, "b.txt", 1);
        EditText typed = ShadowDialog.getLatestDialog().findViewById(com.nd.android.pandareader_ssj.R.id.newfilename);
        // The rename dialog offers the name without its extension.
        assertEquals("b", typed.getText().toString());
        // Only the base name is typed, and the browser keeps .txt, so the file becomes name with
        // .txt after it.
        answer(com.nd.android.pandareader_ssj.R.id.newfilename, folder.getRoot().getName());
        waitFor(list, name, true);
        assertTrue(new File(dir, name).isFile());
        operate(browser, name, 0);
        waitForCopy(browser, copy);
        // Index 2 of the menu makes a new folder in the listed folder, here named moon.
        operate(browser, name, 2);
        answer(com.nd.android.pandareader_ssj.R.id.newfoldername, "moon");
        waitFor(list, "moon", true);
        operate(browser, name, 3);
        answer(0, null);
        waitFor(list, name, false);

        // After the delete only the new folder is left, below the up-level row.
        assertEquals(List.of("moon"), rows(list).subList(1, rows(list).size()));
        assertTrue(new File(dir, "moon").isDirectory());
        assertFalse(new File(dir, name).exists());
        // The copy has to exist for delete to return true, so this both checks the copy and
        // removes it from the folder shared by all runs.
        assertTrue(copy.delete());
    }

    @Test
    public void aBookRenamedToNoNameKeepsItsName() throws Exception {
        File dir = folder.newFolder("books");
        File book = new File(dir, "b.txt");
        book.createNewFile();
        FileBrowser browser = browse(dir);

        operate(browser, "b.txt", 1);
        // A name of only spaces is refused: the file keeps its old name, no file named just by its
        // extension appears, and an error toast is shown.
        answer(com.nd.android.pandareader_ssj.R.id.newfilename, "  ");

        assertTrue(book.isFile());
        assertFalse(new File(dir, ".txt").exists());
        assertEquals(browser.getString(com.nd.android.pandareader_ssj.R.string.operation_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookGoneSinceTheListingIsReportedNotOpened() throws Exception {
        File dir = folder.newFolder("books");
        File book = new File(dir, "gone.txt");
        book.createNewFile();
        FileBrowser browser = browse(dir);
        // The file is deleted after the listing, so its row is still there to click.
        book.delete();

        assertNull(open(browser, "gone.txt"));
        assertEquals(browser.getString(com.nd.android.pandareader_ssj.R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderIsListedAndItsBooksOpenByType() throws Exception {
        File dir = folder.newFolder("books");
        new File(dir, "novels").mkdir();
        new File(dir, "novels/f.txt").createNewFile();
        // .hidden starts with a dot and must not be listed.
        for (String name : new String[] {"b.txt", "a.epub", "c.umd", "d.cbz", "e.zip", ".hidden"}) {
            new File(dir, name).createNewFile();
        }

        FileBrowser browser = browse(dir);
        ListView list = browser.findViewById(com.nd.android.pandareader_ssj.R.id.list);

        // Rows come as the up-level row, then folders, then files sorted by name.
        assertEquals(List.of(browser.getString(com.nd.android.pandareader_ssj.R.string.menu_up_level),
                "novels", "a.epub", "b.txt", "c.umd", "d.cbz", "e.zip"), rows(list));
        Intent text = open(browser, "b.txt");
        assertEquals(TextViewerActivity.class.getName(), text.getComponent().getClassName());
        assertEquals(new File(dir, "b.txt").getAbsolutePath(), text.getStringExtra("absolutePath"));
        assertEquals(TextViewerActivity.class.getName(), open(browser, "a.epub").getComponent().getClassName());
        assertEquals(UMDContents.class.getName(), open(browser, "c.umd").getComponent().getClassName());
        Intent comic = open(browser, "d.cbz");
        assertEquals(ComicActivity.class.getName(), comic.getComponent().getClassName());
        // The comic reader gets the file as the intent's data URI rather than as an absolutePath
        // extra.
        assertEquals(new File(dir, "d.cbz").getAbsolutePath(), comic.getData().getPath());
        assertEquals(CompressFileActivity.class.getName(), open(browser, "e.zip").getComponent().getClassName());
        // a folder opens in the browser itself
        assertNull(open(browser, "novels"));
        for (int i = 0; i < 100 && !rows(list).contains("f.txt"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(browser.getString(com.nd.android.pandareader_ssj.R.string.menu_up_level), "f.txt"), rows(list));
    }
}
