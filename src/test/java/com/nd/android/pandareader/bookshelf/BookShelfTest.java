package com.nd.android.pandareader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The shelf in the shell's first tab lists the books of its folder, by their names, and opens one tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShelfTest {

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
    static View cover(Activity activity, String name) {
        View item = find(activity.getWindow().getDecorView(), name);
        while (item.findViewById(R.id.shelf_cover) == null) {
            item = (View) item.getParent();
        }
        return item.findViewById(R.id.shelf_cover);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
