/*
 * Checks that the scan task, given the path of a book just read, reports the reading-history
 * entries of other books not read to their end, with their saved place. Two entries are written to
 * the history store first: one read to 100 percent, one to 30 percent. The task is started with
 * execute() and awaited with get(). The main looper is then idled, so that results posted to the
 * main thread reach onBooksFound before the assertions run.
 */
package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.android.pandareader.bookread.text.model.UnfinishedBook;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The reader's end page offers the books of the reading history not read to their end, each at its place. */
@RunWith(RobolectricTestRunner.class)
public class UnfinishedScanTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void booksReadToTheirEndAreLeftOutAndTheOthersKeepTheirPlace() throws Exception {
        FavoriteStore history = new FavoriteStore();
        // The store is opened before the entries are added and closed before the scan starts.
        history.open();
        for (Object[] read : new Object[][] { { "Walden.txt", 100, 5000L }, { "Cape Cod.txt", 30, 1200L } }) {
            FavoriteItem item = new FavoriteItem();
            item.setPath(folder.newFile((String) read[0]).getPath());
            item.setPercent((Integer) read[1]);
            item.setLocation((Long) read[2]);
            item.setChapterIndex(2);
            item.setTime(System.currentTimeMillis());
            history.addHistory(item);
        }
        history.close();

        // as the end page starts it for the book just read
        List<FavoriteItem> found = new ArrayList<>();
        // Read.txt is never created; only its path is handed to the task, as the book just read.
        UnfinishedScanTask scan = new UnfinishedScanTask(new File(folder.getRoot(), "Read.txt").getPath(), null, -1) {
            @Override
            protected void onScanComplete() {
            }

            @Override
            protected void onBooksFound(UnfinishedBook... books) {
                for (UnfinishedBook book : books) {
                    // Results without a history entry are skipped, so found holds only the entries
                    // the scan matched.
                    if (book.favoriteItem != null) {
                        found.add(book.favoriteItem);
                    }
                }
            }
        };
        scan.execute();
        scan.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Walden, at 100 percent, must be left out; Cape Cod must come back with the 30 percent,
        // location 1200 and chapter 2 it was saved with.
        assertEquals(1, found.size());
        assertEquals("Cape Cod.txt", new File(found.get(0).getPath()).getName());
        assertEquals(30, found.get(0).getReadPercent());
        assertEquals(1200L, found.get(0).getLocation());
        assertEquals(2, found.get(0).getChapterIndex());
    }
}
