/*
 * Drives the shell's side menu through its list adapter. Row titles are gathered by walking each
 * row's view tree with texts, a row is located by its string resource, and performItemClick stands
 * in for a tap. The tests then check the activity that was started, or for the exit row that both
 * the shelf embedded in the shell and the shell itself are finishing. Each test starts the shell
 * afresh and first discards the guide that it launches at a first start.
 */
package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.pandareader.AboutActivity;
import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.favorite.FavoritesActivity;
import com.nd.android.pandareader.plugin.PlugInCenterActivity;
import com.nd.android.pandareader.setting.Setting;
import com.nd.android.pandareader_ssj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/** The shell's side menu opens the screens of its entries; the exit entry closes the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellMenuTest {

    @Test
    public void menuEntriesOpenTheirScreens() {
        Pandareader shell = (Pandareader) StartApp.start(null);
        shadowOf(shell).clearNextStartedActivities(); // the guide, at a first start with no books
        // Each entry pairs the string resource of a row's title with the activity class that the
        // row must start.
        Object[][] entries = {
                { R.string.localfile, FileBrowser.class },
                { R.string.pandereader_label_history_or_mark, FavoritesActivity.class },
                { R.string.pandereader_label_plugin_center, PlugInCenterActivity.class },
                { R.string.common_label_system_setting, Setting.class } };
        List<String> titles = new ArrayList<>();
        // Rows come from getView with no view to reuse, so each one is a fresh view, and the texts
        // of all its text views are joined to form its title.
        for (int i = 0; i < shell.menuList.getAdapter().getCount(); i++) {
            View row = shell.menuList.getAdapter().getView(i, null, shell.menuList);
            titles.add(String.join("", texts(row)));
        }
        for (Object[] entry : entries) {
            int position = titles.indexOf(shell.getString((Integer) entry[0]));
            // The failure message lists every title, which shows what the menu held when an entry
            // is missing.
            assertTrue(titles.toString(), position >= 0);
            // The row index serves as both position and id; getNextStartedActivity takes intents
            // off the queue, so each entry sees only its own.
            shell.menuList.performItemClick(shell.menuList.getAdapter().getView(position, null, shell.menuList), position, position);

            Intent started = shadowOf(shell).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theAboutEntryShowsTheVersion() {
        Pandareader shell = (Pandareader) StartApp.start(null);
        shadowOf(shell).clearNextStartedActivities(); // the guide, at a first start with no books
        int about = -1;
        // The loop stops at the first row with a text view equal to the About string, even if that
        // row has other texts too.
        for (int i = 0; i < shell.menuList.getAdapter().getCount() && about < 0; i++) {
            View row = shell.menuList.getAdapter().getView(i, null, shell.menuList);
            about = texts(row).contains(shell.getString(R.string.about)) ? i : -1;
        }
        shell.menuList.performItemClick(shell.menuList.getAdapter().getView(about, null, shell.menuList), about, about);

        // The About screen is built from the intent that the menu started, so it receives whatever
        // extras the menu put in.
        Activity screen = Robolectric.buildActivity(AboutActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        List<String> shown = StartApp.shownTexts(screen);
        // "Version" must be immediately followed by "1.0" in the order of the shown texts.
        assertTrue(shown.toString(), shown.indexOf("Version") >= 0 && shown.indexOf("Version") + 1 == shown.indexOf("1.0"));
    }

    @Test
    public void theExitEntryClosesTheShelfAndTheShell() {
        ShadowBuild.setModel("M040");
        Pandareader shell = (Pandareader) StartApp.start(null);
        shadowOf(shell).clearNextStartedActivities(); // the guide, at a first start with no books
        // The shelf is captured before exit, as the embedded activity that is current at that
        // moment.
        Activity shelf = shell.getLocalActivityManager().getCurrentActivity();
        // The exit entry is expected to be the last row, and its title is checked before it is
        // clicked.
        int exit = shell.menuList.getAdapter().getCount() - 1;
        View row = shell.menuList.getAdapter().getView(exit, null, shell.menuList);
        assertEquals(shell.getString(R.string.button_exit), String.join("", texts(row)));

        shell.menuList.performItemClick(row, exit, exit);
        assertTrue(shelf.isFinishing());
        assertTrue(shell.isFinishing());
    }

    /**
     * Collects texts depth-first in child order: a TextView gives its own text, a ViewGroup gives
     * its children's texts, and any other view gives nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
