/*
 * Selects tabs 1 and 2 of the shell's TabGroup and checks, through the shell's
 * LocalActivityManager, which embedded activity is current. After each selection the main looper
 * is given a second so that the posted tab switch runs. The last checks read the texts shown for a
 * logged-out user.
 */
package com.nd.android.pandareader.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.zone.BookStoreActivity;
import com.nd.android.pandareader_ssj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** The shell's Store and Me tabs open their screens inside the shell, under its tab bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTabsTest {

    @Test
    public void theStoreAndMeTabsOpenTheirScreens() {
        Activity shell = StartApp.start(null);
        TabGroup tabs = shell.findViewById(R.id.tab_group);

        tabs.setSelectedTabIndex(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(current(shell) instanceof BookStoreActivity);

        tabs.setSelectedTabIndex(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(current(shell) instanceof UserGradeActivity);
        // logged out: the login panel and the grid of the user's pages, in the shell above its tabs
        List<String> shown = StartApp.shownTexts(shell);
        assertTrue(shown.toString(), shown.containsAll(List.of("Log in", "Register", "Me", "Bookshelf")));
        // lastIndexOf is used because "Me" can occur more than once; the last "Me" must come after
        // "Register" in the shown order.
        assertTrue(shown.toString(), shown.indexOf("Register") < shown.lastIndexOf("Me"));
    }

    /**
     * The cast requires the shell to be an ActivityGroup; the current activity is the screen of
     * the selected tab.
     */
    private static Activity current(Activity shell) {
        return ((ActivityGroup) shell).getLocalActivityManager().getCurrentActivity();
    }
}
