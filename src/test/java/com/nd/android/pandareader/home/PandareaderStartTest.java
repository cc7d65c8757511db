package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nd.android.pandareader.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The launcher starts the shell, which opens the bookshelf in its first tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PandareaderStartTest {

    @Test
    public void launcherShowsTheShelfWithItsTabs() {
        Activity shell = StartApp.start(null);

        assertTrue(shell instanceof Pandareader);
        List<String> texts = StartApp.shownTexts(shell);
        // the shelf's own title above, the shell's four tabs below
        assertTrue(texts.subList(0, texts.size() - 4).contains("Bookshelf"));
        assertEquals(List.of("Bookshelf", "Store", "Me", "Recent"), texts.subList(texts.size() - 4, texts.size()));
    }
}
