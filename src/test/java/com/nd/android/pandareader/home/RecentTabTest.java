/*
 * Checks the shell's fourth tab (index 3) against the reading history. With a history record it
 * starts the text reader at the stored place, and without one it shows a toast and selects tab 0
 * again. The history record is written and the store closed before StartApp.start builds the
 * shell, and selecting the tab posts work that only runs once the main looper is idled.
 */
package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The shell's last tab opens the book read last, where it was left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentTabTest {

    @Test
    public void recentOpensTheLastBookReadAtItsPlace() throws Exception {
        // The book is a real one-line file in app storage, so the stored path points at an
        // existing file.
        File book = new File(StoragePaths.getAppStorageDir(), "Walden.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("When I wrote the following pages, I lived alone in the woods.\n".getBytes("UTF-8"));
        }
        // the reading record as the text reader keeps it
        FavoriteStore history = new FavoriteStore();
        history.open();
        FavoriteItem read = new FavoriteItem();
        read.setPath(book.getPath());
        // The position values 34, 2 and 36 differ from each other, so each extra checked below can
        // match only its own field.
        read.setLocation(34L);
        read.setSectOffset(2);
        read.setActualOffset(36);
        read.setChapterIndex(0);
        read.setTime(System.currentTimeMillis());
        history.addHistory(read);
        history.close();
        Pandareader shell = (Pandareader) StartApp.start(null);

        shell.tabGroup.setSelectedTabIndex(3);
        // Idling the main looper runs the work that the tab selection posted.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(shell).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(book.getPath(), started.getStringExtra("absolutePath"));
        // The defaults of -1 make a missing extra fail the check rather than pass by chance.
        assertEquals(34L, started.getLongExtra("location", -1L));
        assertEquals(2, started.getIntExtra("sectOffset", -1));
        assertEquals(36, started.getIntExtra("actualOffset", -1));
    }

    @Test
    public void recentWithoutHistorySaysSoAndOpensNothing() {
        Pandareader shell = (Pandareader) StartApp.start(null);
        // The queue is emptied first, so the null check below concerns only what the tab starts.
        shadowOf(shell).clearNextStartedActivities(); // the guide, at a first start with no books

        shell.tabGroup.setSelectedTabIndex(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, shadowOf(shell).getNextStartedActivity());
        assertEquals(shell.getString(com.nd.android.pandareader_ssj.R.string.no_history_label), ShadowToast.getTextOfLatestToast());
        // The selection falls back to the first tab.
        assertEquals(0, shell.tabGroup.getSelectedTabIndex());
    }
}
