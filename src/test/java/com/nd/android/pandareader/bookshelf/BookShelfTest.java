package com.nd.android.pandareader.bookshelf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The shelf in the shell's first tab lists the books of its folder, by their names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShelfTest {

    @Test
    public void shelfListsTheBooksInItsFolder() throws Exception {
        File folder = new File(StoragePaths.getAppStorageDir());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "Moby Dick.txt"))) {
            out.write("Call me Ishmael.".getBytes("UTF-8"));
        }

        Activity shell = StartApp.start(null);

        List<String> texts = StartApp.shownTexts(shell);
        assertTrue(texts.toString(), texts.contains("Moby Dick"));
    }
}
