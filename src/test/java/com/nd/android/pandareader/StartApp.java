/*
 * Boots the app under Robolectric much as a device would and reports what it shows. start builds a
 * launcher or VIEW intent and resolves it against the app's own activities. It then adjusts
 * Robolectric state the app relies on (a sandbox flag, storage stats, activity parents, a bound
 * service) and launches the resolved activity, or goes through the file browser when nothing takes
 * the file. Each activity is given time with run, and finishing screens are followed to the one
 * left open. The test prints the visible texts and any showing dialog, then draws the window into
 * a PNG.
 */
package com.nd.android.pandareader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.nd.android.pandareader.bookread.vipimage.ConnService;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does, with Robolectric as its host: the manifest's application is created
 * by Robolectric, then the launcher activity (or, given -Dbook=FILE, the activity that takes a VIEW intent
 * for that file, else the one the file browser opens for it) is started. Prints the texts that the screen shows and writes target/screenshot.png.
 *
 *   mvn -B test -Dtest=StartApp [-Dbook=path/to/book.txt]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An unset or empty -Dbook property starts the launcher; any other value is taken as a
        // file path.
        String book = System.getProperty("book");
        Activity activity = start(book == null || book.isEmpty() ? null : new File(book));
        for (String text : shownTexts(activity)) {
            System.out.println(text);
        }
        // Only the latest dialog Robolectric recorded is checked, and only if it is still showing;
        // its texts are gathered the same way as the activity's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> texts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("a dialog over it: " + texts);
        }
        File png = screenshot(activity, new File("target/screenshot.png"));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Starts the launcher activity, or the one that views the file, and lets the main looper run a while. */
    public static Activity start(File book) {
        Intent intent;
        if (book == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            String name = book.getName();
            // The type comes from the text after the last dot, lowercased: "book.TXT" gives "txt".
            // A name without a dot gives lastIndexOf -1, so the whole name is looked up, and an
            // unknown extension gives a null type.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book.getAbsoluteFile()), type);
        }
        // Restricting the intent to the app's own package makes queryIntentActivities list only
        // its activities.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // The plain-text retry happens only for a file whose type lookup gave null; a known type
        // that nothing takes goes straight to the file browser path below.
        if (found.isEmpty() && book != null && intent.getType() == null) {
            // a file of no known type that no activity takes by its name is read as plain text
            intent.setDataAndType(intent.getData(), "text/plain");
            found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        }
        // An activity group's local activities start through a check for SDK-sandbox activities, which asks the
        // package service for something Robolectric does not answer: start them as a device without it does
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // a device has room on its storage: 4 GB free on the data and the external storage
        for (File storage : new File[] { Environment.getDataDirectory(), Environment.getExternalStorageDirectory() }) {
            // The three counts are total, free and available blocks; making them equal reports
            // each volume as entirely free.
            ShadowStatFs.registerStats(storage, 1 << 20, 1 << 20, 1 << 20);
        }
        // Robolectric answers getParent() from its own record, which only setParent fills: hand each activity that an
        // activity group starts the parent that Android gave it, as getParent() returns on a device
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ParentOfLocalActivities());
        // the system binds the picture viewer to the app's settings service as it asks
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ConnService.class),
                Robolectric.setupService(ConnService.class).onBind(null));
        if (found.isEmpty()) {
            // a file that no activity takes (pictures, PDF, comics...) opens as the file browser opens it
            Activity browser = run(Robolectric.buildActivity(Activity.class).setup().get());
            FileBrowserHelper.getInstance(browser).openFile(book);
            intent = shadowOf(browser).getNextStartedActivity();
            if (intent == null) {
                return browser; // what the file browser showed in place of a reader (a message, a dialog)
            }
        }
        Activity activity = run(Robolectric.buildActivity(activityClass(intent), intent).setup().get());
        // a screen that hands the file on to another and closes: the other is the one shown
        for (Intent next; activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = run(Robolectric.buildActivity(activityClass(next), next).setup().get());
        }
        return activity;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        // An explicit component names the class directly; otherwise the first activity that
        // resolves the intent is used, and get(0) throws IndexOutOfBoundsException when none does.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** background threads run in real time, the main looper on the host's clock: let both go on a while */
    private static Activity run(Activity activity) {
        // Forty rounds advance the main looper's clock by 4 seconds in all, while real time passes
        // at least 2 seconds, so background threads can finish and post results that the next
        // round's idleFor runs.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return activity;
    }

    private static final class ParentOfLocalActivities implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            // mParent is filled by the framework for an activity started inside an activity group
            // and is null otherwise, so top-level activities are left as they are.
            Activity parent = ReflectionHelpers.getField(activity, "mParent");
            if (parent != null) {
                shadowOf(activity).setParent(parent);
            }
        }

        /**
         * Only onActivityPreCreated does work, because it runs before the activity's own onCreate;
         * the other callbacks are empty.
         */
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /** The texts of the shown TextViews (buttons too), in layout order. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starting from the decor view covers everything in the activity's window, not just its
        // content view.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The shown text view under the view that reads the text, or null. */
    public static View shownView(View view, String text) {
        // An invisible or gone view hides its whole subtree, so the search returns before looking
        // at its children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition makes a leaf view skip the loop; the first
        // match in depth-first order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels and empty fields do not appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static File screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel because createBitmap rejects a zero width or height, which
        // a window not yet laid out reports; such a screen gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent folder when it is missing; a false result for an existing folder is
        // ignored.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
