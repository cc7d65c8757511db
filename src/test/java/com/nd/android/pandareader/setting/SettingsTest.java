/*
 * Tests the settings screens against what the reader then uses. Each test builds a settings
 * activity with Robolectric, acts on it, and then checks AppSettings or starts the reader with
 * StartApp.start on a one-line text file to see what it took. AppSettings is a single shared
 * instance read by every screen, and it is reset after each test. Where a screen saves in the
 * background, the test polls with short real sleeps between idles of the main looper.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.SeekBar;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.common.view.ScaleBar;
import com.nd.android.pandareader.setting.color.ColorPickerActivity;
import com.nd.android.pandareader.setting.power.SavePowerActivity;
import com.nd.android.pandareader.setting.color.ColorSetting;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.After;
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

/** The two tabs of the settings screen: other settings, and the reading theme with its day and night modes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /** The settings object outlives a test in its sandbox: the next test starts from the defaults again. */
    @After
    public void restoreTheDefaults() {
        AppSettings.getInstance().resetSettings();
    }

    @Test
    public void orientationChosenOnTheSettingsScreenIsTakenByTheReader() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingOther.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingOther.class)).setup().get();
        // Portrait is the label shown before anything is chosen.
        assertTrue(StartApp.shownTexts(settings).contains("Portrait"));

        settings.findViewById(R.id.panel_screen_orientation).performClick();
        // The options are the first ListView found depth-first in the latest dialog's window.
        ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        options.performItemClick(options.getChildAt(2), 2, 2);   // "Landscape"
        // Idling runs the dialog's posted work, after which the row's label shows the choice.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(StartApp.shownTexts(settings).contains("Landscape"));
        File book = new File(StoragePaths.getAppStorageDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("text\n".getBytes("UTF-8"));
        }
        Activity reader = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain")).setup().get();
        // The reader is built after the choice is made and asks for landscape when it is created.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
    }

    @Test
    public void marginsAndParagraphSpacingSetOnTheLayoutScreenAreTheReaders() throws Exception {
        File book = new File(StoragePaths.getAppStorageDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("text\n".getBytes("UTF-8"));
        }
        StartApp.start(book);
        Activity settings = Robolectric.buildActivity(SettingOther.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingOther.class)).setup().get();
        settings.findViewById(R.id.typeset_setting_layout).performClick();
        // SettingTypeSet is built from the intent that the settings screen started, so it receives
        // the same extras.
        Activity typeset = Robolectric.buildActivity(SettingTypeSet.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        for (int id : new int[] { R.id.seekbar_padding_top, R.id.seekbar_padding_left }) {
            SeekBar bar = (SeekBar) typeset.findViewById(id);
            // Progress 30 is sent straight to each bar's listener with fromUser true, which stands
            // in for a drag; this covers the top and left bars.
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        }
        // paragraph spacing 1.5x, the second of the bar's five gears: 15 px on the page (its 1.0x is 10 px)
        View paragraphs = typeset.findViewById(R.id.scale_paragrah_distance);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at 30% of the bar's width and y 5 acts as a tap, which the checks below
        // expect to select index 1.
        paragraphs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, paragraphs.getWidth() * 0.3f, 5, 0));
        assertEquals(15, AppSettings.getInstance().getParagraphSpacing());
        // The layout screen is opened again, so the selected index has to come from the saved
        // setting.
        settings.findViewById(R.id.typeset_setting_layout).performClick();
        typeset = Robolectric.buildActivity(SettingTypeSet.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ScaleBar) typeset.findViewById(R.id.scale_paragrah_distance)).getSelectedIndex());

        // The reader is started again so that it lays out the page with the new margins.
        StartApp.start(book);
        // the page's text starts 30 dp below its top and 30 dp right of its left edge
        assertEquals(ReaderUtils.dpToPixels(30), TextDraw.marginLeft);
        assertEquals(ReaderUtils.dpToPixels(30), TextDraw.bottomOffset);
        assertEquals(ReaderUtils.dpToPixels(10), TextDraw.bottomInset);
    }

    @Test
    public void dayOrNightModeChosenOnTheThemeTabIsKept() {
        Activity theme = Robolectric.buildActivity(ColorSetting.class,
                new Intent(RuntimeEnvironment.getApplication(), ColorSetting.class)).setup().get();

        theme.findViewById(R.id.label_theme_nightmode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartApp.shownTexts(theme).toString(), StartApp.shownTexts(theme).contains("Night mode"));
        // The settings are loaded again before each check, so the mode must survive a reload and
        // not merely sit in memory.
        AppSettings.load();
        assertTrue(AppSettings.getInstance().isNightMode());

        theme.findViewById(R.id.label_theme_daymode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartApp.shownTexts(theme).toString(), StartApp.shownTexts(theme).contains("Day mode"));
        AppSettings.load();
        assertTrue(AppSettings.getInstance().isDayMode());
    }

    @Test
    public void theNightSchemeChosenOnTheThemeTabColoursTheReadersPageAndTextAndAColourPickedForTheCustomCellIsItsText() throws Exception {
        Activity theme = Robolectric.buildActivity(ColorSetting.class,
                new Intent(RuntimeEnvironment.getApplication(), ColorSetting.class)).setup().get();
        theme.findViewById(R.id.label_theme_nightmode).performClick();
        GridView schemes = (GridView) theme.findViewById(R.id.scheme);
        // the schemes are read in the background
        for (int i = 0; i < 100 && schemes.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the schemes but the day mode's, then the cell of the custom colours
        int last = schemes.getCount() - 1;
        int night = 0;
        // Schemes are found by their name, not by a fixed position.
        while (!"Night".equals(((ReaderScheme) schemes.getAdapter().getItem(night)).getSchemeName())) {
            night++;
        }
        // The click is made on a fresh row view from getView.
        schemes.getAdapter().getView(night, null, schemes).performClick();
        assertEquals("Night", AppSettings.getInstance().getNightSchemeName());
        assertEquals("Night", ((TextView) theme.findViewById(R.id.theme_nightmode_value)).getText().toString());
        File book = new File(StoragePaths.getAppStorageDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("text\n".getBytes("UTF-8"));
        }
        Activity reader = StartApp.start(book);
        assertEquals(0xff1e1e1e, ((ColorDrawable) reader.findViewById(R.id.textbrowseview).getBackground()).getColor());
        // its text grey, at the reader's own size
        assertEquals(0xff8c8c8c, AppSettings.getInstance().getTextColor());
        // The text size of 6 belongs to the reader and is not changed by picking the scheme.
        assertEquals(6, AppSettings.getInstance().getTextSize());

        schemes.getAdapter().getView(last, null, schemes).performLongClick();
        Intent started = shadowOf(theme).getNextStartedActivity();
        assertEquals(ColorPickerActivity.class.getName(), started.getComponent().getClassName());
        // An alpha of 0xff means the text colour is fully opaque.
        assertEquals("the custom scheme's text shows", 0xff, Color.alpha(AppSettings.getInstance().getTextColor()));

        // a colour touched on the picker is the custom scheme's text colour, kept in its file
        Activity picker = Robolectric.buildActivity(ColorPickerActivity.class, started).setup().get();
        ColorPickerView colours = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        long now = SystemClock.uptimeMillis();
        // The touch is an ACTION_UP at the middle of the width and a quarter of the height.
        colours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, colours.getWidth() / 2f, colours.getHeight() / 4f, 0));
        picker.finish();
        // The expected colour has hue 180, full saturation, and a value of 1 minus y over height;
        // at a quarter of the height that is 1 - 0.25 = 0.75.
        int picked = Color.HSVToColor(new float[] { 180f, 1f, 1f - (colours.getHeight() / 4f) / colours.getHeight() });
        StartApp.start(book);
        assertEquals(picked, AppSettings.getInstance().getTextColor());
        // The value that the theme's scheme returns as getFontSize must equal the picked colour,
        // which shows that the colour was written to its file.
        assertEquals(picked, ReaderSchemeLoader.loadSchemeByName(ReaderUtils.getThemeLabel()).getFontSize());
    }

    @Test
    public void aSchemeSavedWithItsOwnPictureBringsBackThatPictureWhenRestored() throws Exception {
        // The path uses non-ASCII folder and file names, and no file is created at it.
        String picture = new File(StoragePaths.getAppStorageDir(), "图片/竹林.jpg").getPath();
        AppSettings.getInstance().setBackgroundType(1);
        AppSettings.getInstance().setBackgroundImagePath(picture);
        ReaderSchemeLoader.saveScheme("Mine");
        // Clearing the path after saving means the restore has to bring it back from the saved
        // scheme.
        AppSettings.getInstance().setBackgroundImagePath("");

        ReaderSchemeLoader.restoreScheme("Mine");
        // The scheme folder is removed before the check so that it also goes when the check fails;
        // its file is deleted first because File.delete removes only empty folders.
        File scheme = new File(StoragePaths.resolveWritePath("/SettingScheme/Mine"));
        new File(scheme, "scheme.ini").delete();
        scheme.delete();
        assertEquals(picture, AppSettings.getInstance().getBackgroundImagePath());
    }

    @Test
    public void thePowerSavingRowOpensItsScreenWherePowerSavingIsTurnedOn() {
        ActivityController<SettingOther> controller = Robolectric.buildActivity(SettingOther.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingOther.class)).setup();
        controller.get().findViewById(R.id.layout_savepower).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SavePowerActivity.class.getName(), started.getComponent().getClassName());

        Activity power = Robolectric.buildActivity(SavePowerActivity.class, started).setup().get();
        power.findViewById(R.id.checkbox_save_power).performClick();
        power.finish();
        // Pausing and resuming the settings screen makes it show the power-saving row again with
        // the new state.
        controller.pause().resume();
        assertEquals(controller.get().getString(R.string.open),
                ((TextView) controller.get().findViewById(R.id.save_power_set_show)).getText().toString());
    }

    @Test
    public void settingsResetToTheirDefaultsOnTheSettingsScreen() throws Exception {
        // Orientation 1 is shown as "Landscape", as the next check requires.
        AppSettings.getInstance().setScreenOrientation(1);
        Activity settings = Robolectric.buildActivity(SettingOther.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingOther.class)).setup().get();
        assertTrue(StartApp.shownTexts(settings).contains("Landscape"));

        settings.findViewById(R.id.back_default_setting).performClick();
        // The first Button found depth-first in the dialog is expected to be the confirm button,
        // and its text is checked before the click.
        Button confirm = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
        assertEquals(settings.getString(R.string.common_button_confirm), confirm.getText().toString());
        confirm.performClick();
        // the defaults are restored on a thread of their own, then the screen is refreshed
        for (int i = 0; i < 100 && !StartApp.shownTexts(settings).contains("Portrait"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(StartApp.shownTexts(settings).contains("Portrait"));
        AppSettings.load();
        // After a reload, the stored orientation is 0, the value shown as "Portrait".
        assertEquals(0, AppSettings.getInstance().getScreenOrientation());
    }

    /**
     * Searches depth-first in pre-order: the view itself is checked first, then each child's
     * subtree in order, and the first match is returned; it returns null when nothing matches.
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
