/*
 * Drives the settings screen's shelf sort dialog under Robolectric and checks the order in which
 * the shelf then lists three sample books. The test writes the books as text files in the app
 * storage folder. It picks an order through choose, which opens SettingOther, clicks the sort row,
 * taps an entry and confirms. It then reads the shelf through shelf, which starts the app and
 * keeps only the sample titles in screen order. The After hook resets the settings and deletes the
 * books, so each test starts from the default order and no sample files.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The shelf's order is chosen on the settings screen, and the shelf lists its books in it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfSortTest {

    @After
    public void restoreTheDefaults() {
        // The chosen order is held by the AppSettings singleton, which outlives a single test, so
        // it is reset here before the next test runs.
        AppSettings.getInstance().resetSettings();
        for (String name : BOOKS) {
            new File(StoragePaths.getAppStorageDir(), name + ".txt").delete();
        }
    }

    /**
     * These are titles only: each file is the title plus .txt, and shelf filters the shown texts
     * by these exact strings.
     */
    private static final String[] BOOKS = {"Alpha", "Bravo", "Charlie"};

    /** The books as the shelf shows them, in its order. */
    private static List<String> shelf() {
        List<String> shown = new ArrayList<>();
        // start(null) launches the app with no book to open, and shownTexts returns every text on
        // screen in display order. The filter below drops labels and other texts while keeping the
        // books' relative order.
        List<String> all = StartApp.shownTexts(StartApp.start(null));
        for (String text : all) {
            if (List.of(BOOKS).contains(text)) {
                shown.add(text);
            }
        }
        return shown;
    }

    /** Chooses an order (R.array.list_sort) in the settings screen's shelf sort dialog and confirms it. */
    private static void choose(int order, String shown) {
        // A fresh settings activity is built for each choice; setup takes it through create, start
        // and resume, so its views exist before the click.
        Activity settings = Robolectric.buildActivity(SettingOther.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingOther.class)).setup().get();
        settings.findViewById(R.id.shelf_sort_setting_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // find returns the first ListView met in a depth-first walk of the dialog's window.
        ListView orders = find(dialog.getWindow().getDecorView(), ListView.class);
        // The position doubles as the child index, which holds only while every entry is laid out
        // as a child; position 1 is the entry whose label reads Book name.
        orders.performItemClick(orders.getChildAt(order), order, order);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm click before the row's
        // summary is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The failure message lists every shown text, so a failed run shows what the row read
        // instead.
        assertTrue(StartApp.shownTexts(settings).toString(), StartApp.shownTexts(settings).contains(shown));
    }

    @Test
    public void theOrderChosenOnTheSettingsScreenSortsTheShelf() throws Exception {
        // The files are written out of alphabetical order, so a passing name sort is not merely
        // the write order.
        for (String name : new String[] {"Charlie", "Alpha", "Bravo"}) {
            try (FileOutputStream out = new FileOutputStream(new File(StoragePaths.getAppStorageDir(), name + ".txt"))) {
                out.write("text\n".getBytes("UTF-8"));
            }
        }

        choose(1, "Book name");
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), shelf());

        // by reading time the book read last comes first
        FavoriteStore history = new FavoriteStore();
        history.open();
        // Only Bravo gets a history entry, so reading-time order must put it ahead of the two
        // unread books; the store is opened before this write and closed after it.
        history.saveHistory(new File(StoragePaths.getAppStorageDir(), "Bravo.txt").getAbsolutePath(), null, 10, null);
        history.close();
        choose(0, "Reading time");
        // Only first place is asserted, because this test does not pin down the order of the
        // unread Alpha and Charlie.
        assertEquals("Bravo", shelf().get(0));
    }

    /**
     * Returns the view itself if it is of the type, else the first match among its descendants in
     * child order, else null; a null result makes choose fail with a NullPointerException.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
