package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.bookshelf.BookShelfTest;
import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareader.common.guide.ShelfGuideActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.InitPrefs;

import com.nd.android.pandareader.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The launcher starts the shell, which opens the bookshelf in its first tab, and the guide at a first start with no books. */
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

    @Test
    public void aFirstStartWithNoBooksShowsTheGuide() throws Exception {
        // a new install (no version of its own kept from an earlier start in this JVM) and no books of one's own
        ReflectionHelpers.setStaticField(InitPrefs.class, "cachedInitial", null);
        BookShelfTest.books();
        Activity shell = StartApp.start(null);
        Intent guide = shadowOf(shell).getNextStartedActivity();
        assertEquals(ShelfGuideActivity.class.getName(), guide.getComponent().getClassName());

        // its start button closes it, and the shell shows the shelf's guide
        ShelfGuideActivity screen = Robolectric.buildActivity(ShelfGuideActivity.class, guide).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(shell).receiveResult(guide, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GuideManager.isShown(GuideStep.shelf));
    }

    @Test
    public void aMenuTapBeforeAnyStatListIsPassedOnByTheAnalytics() throws Exception {
        // a first start: the analytics has no list of the events it counts yet, so it takes every event in
        // (and stores none whose type it does not know)
        AnalyticsHelper.resetInitFlag();
        Pandareader shell = (Pandareader) StartApp.start(null);
        int local = 0;
        while (StartApp.shownView(shell.menuList.getAdapter().getView(local, null, shell.menuList), shell.getString(R.string.localfile)) == null) {
            local++;
        }
        shell.menuList.performItemClick(shell.menuList.getAdapter().getView(local, null, shell.menuList), local, local);

        String log = "";
        for (int i = 0; i < 500 && !log.contains("Event Id:10002 "); i++) {
            Thread.sleep(20);
            log = ShadowLog.getLogsForTag("91Analytics").toString();
        }
        assertTrue(log, log.contains("Event Id:10002 unknown stat type"));
    }
}
