/*
 * Checks under Robolectric that the reading history, bookmarks and book notes written through the
 * reader, FavoriteStore or BookMarkManager show on freshly built FavoritesActivity and
 * BookNoteEditListActivity screens. Each test writes its data first and then builds a new
 * activity, so the lists are filled from storage and not from an earlier screen. The "show_view"
 * extra picks the tab: 0 lists the history and 1 the bookmarks, as the assertions bear out. Stores
 * are opened before their writes and closed after them. Results are read as shown texts through
 * StartApp.shownTexts, or as the intent the shadow saw started.
 */
package com.nd.android.pandareader.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The reading history, the bookmarks and the book notes: kept in the app's stores and listed by its screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

    @Test
    public void aBookReadIsListedInTheHistory() throws Exception {
        // The book is written into the app's storage folder so the reader can open it by its file
        // URI.
        File book = new File(StoragePaths.getAppStorageDir(), "Walden.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("When I wrote the following pages, I lived alone in the woods.\n".getBytes("UTF-8"));
        }
        // the reader, as Android starts it for the file, keeps the reading position when it leaves the screen
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain")).setup();
        // Twenty rounds alternate 100 ms of main-looper time with a real 50 ms sleep, about 2 s of
        // looper time in all; the real sleep lets work on other threads run and post back between
        // the looper's idles.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Per the comment above, pausing is what makes the reader keep its position; without it
        // the history could be empty.
        reader.pause();

        // the shell's menu opens the favourites screen on its history tab
        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class)).setup().get();

        List<String> texts = StartApp.shownTexts(favorites);
        assertTrue(texts.toString(), texts.contains("Walden.txt"));
        // Both the bare name and the name with two spaces and "0%" must show; the full list is put
        // in the failure message.
        assertTrue(texts.toString(), texts.contains("Walden.txt  0%"));
    }

    @Test
    public void aBookmarkAddedIsListed() {
        // Tab 1 is the bookmarks, as the "Economy" and "25%" checked below show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class).putExtra("show_view", 1);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        // a viewer adds a bookmark through the activity base of the app
        favorites.addBookmark(new File(StoragePaths.getAppStorageDir(), "Walden.pdf").getPath(), "Economy", 0L, 0.25f, 3, 0);

        // A second screen is built so the bookmark is read back from storage; the 0.25f given
        // above shows as "25%".
        Activity again = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();

        List<String> texts = StartApp.shownTexts(again);
        assertTrue(texts.toString(), texts.containsAll(List.of("Economy", "25%")));
    }

    @Test
    public void notesAddedAreListed() {
        String path = new File(StoragePaths.getAppStorageDir(), "Walden.txt").getPath();
        FavoriteStore store = new FavoriteStore();
        store.open();
        // Note ids are joined with commas, for example 1 and 2 give "1,2"; the empty start keeps a
        // comma off the front.
        String ids = "";
        for (String text : new String[] { "Simplify, simplify.", "Time is but the stream I go a-fishing in." }) {
            // a note is made as the text reader makes it, then its text is saved on the page
            BookNoteItem note = new BookNoteItem();
            note.setFilePath(path);
            note.setChapterName("Walden.txt");
            note.setPercent(10);
            note.setTime(System.currentTimeMillis());
            store.saveNote(note);
            // The last row of the book's notes is taken as the note just saved, and column 0 as
            // its id; this rests on the new row coming last.
            Cursor cursor = store.queryNotes(path, null, null, 0, "Walden.txt");
            cursor.moveToLast();
            NoteBean bean = new NoteBean();
            bean.setId(cursor.getInt(0));
            bean.setText(text);
            cursor.close();
            // Saving the bean attaches the text to the note by the id read back.
            store.save(bean);
            ids += (ids.isEmpty() ? "" : ",") + bean.getId();
        }
        store.close();

        // the text reader opens the list of the notes tapped
        Activity list = Robolectric.buildActivity(BookNoteEditListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookNoteEditListActivity.class).putExtra("booknoteids", ids))
                .setup().get();

        List<String> texts = StartApp.shownTexts(list);
        // Two ids show that both notes were saved and found.
        assertEquals(2, ids.split(",").length);
        assertTrue(texts.toString(), texts.containsAll(List.of("Simplify, simplify.", "Time is but the stream I go a-fishing in.")));
    }

    @Test
    public void aTapOnTheHistoryOrABookmarkOpensTheBookAtItsPlace() throws Exception {
        File book = new File(StoragePaths.getAppStorageDir(), "Walden.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("When I wrote the following pages, I lived alone in the woods.\n".getBytes("UTF-8"));
        }
        FavoriteStore history = new FavoriteStore();
        history.open();
        FavoriteItem read = new FavoriteItem();
        read.setPath(book.getPath());
        // History location 34 and bookmark location 20 differ, so the check below tells which list
        // the tap came from.
        read.setLocation(34L);
        read.setTime(System.currentTimeMillis());
        history.addHistory(read);
        history.close();
        BookMarkManager bookmarks = new BookMarkManager();
        bookmarks.open();
        // the text reader's bookmark of a page
        BookMark page = new BookMark();
        page.setPath(book.getPath());
        page.setChapterName("Walden.txt");
        page.setLocation(20L);
        page.setTime(System.currentTimeMillis());
        bookmarks.addBookMark(page);
        bookmarks.close();

        // Tab 0 is the history and tab 1 the bookmarks; tapping the first row of each must start
        // TextViewerActivity with the path and that entry's location.
        for (int tab = 0; tab < 2; tab++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class).putExtra("show_view", tab);
            Activity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
            ListView list = (ListView) favorites.findViewById(R.id.listView);
            list.performItemClick(list.getChildAt(0), 0, 0);

            Intent started = shadowOf(favorites).getNextStartedActivity();
            assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(book.getPath(), started.getStringExtra("absolutePath"));
            // The default -1 makes a missing location extra fail.
            assertEquals(tab == 0 ? 34L : 20L, started.getLongExtra("location", -1L));
        }
    }

    @Test
    public void aBookmarkOfABookWithoutIdDeletedFromTheListIsGoneAndTheOtherBooksKeepTheirs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class).putExtra("show_view", 1);
        // the text reader's bookmarks of two books, kept by path and place
        BookMarkManager bookmarks = new BookMarkManager();
        bookmarks.open();
        for (String name : new String[] { "Economy", "The Beach" }) {
            BookMark page = new BookMark();
            page.setPath(new File(StoragePaths.getAppStorageDir(), name + ".txt").getPath());
            page.setChapterName(name);
            // Name lengths give distinct locations: 7 for "Economy", 9 for "The Beach".
            page.setLocation(name.length());
            page.setTime(System.currentTimeMillis());
            bookmarks.addBookMark(page);
        }
        bookmarks.close();
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        ListView list = (ListView) favorites.findViewById(R.id.listView);

        // a long press offers to delete it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The latest dialog is the long press's option list; per the trailing comment, its first
        // item deletes.
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(options.getListView().getChildAt(0), 0, 0);   // delete
        // Idling the looper lets anything the delete posted run before the list is read back.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = StartApp.shownTexts(Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get());
        // Each title counts 1 if shown, so exactly one must remain; which one is left is not
        // checked, as the row order is not assumed.
        assertEquals(texts.toString(), 1, (texts.contains("Economy") ? 1 : 0) + (texts.contains("The Beach") ? 1 : 0));
    }
}
