package com.nd.android.pandareader.dbg;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.nd.android.pandareader.StartApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugMenu {
    @Test
    public void menu() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity a = StartApp.start(new File(System.getProperty("book")));
        String[] taps = System.getProperty("taps", "160,200").split(";");
        int n = 0;
        for (String t : taps) {
            String[] xy = t.split(",");
            View target = System.getProperty("direct") != null ? (View) org.robolectric.util.ReflectionHelpers.getField(a, "textDraw") : a.getWindow().getDecorView();
            tap(a, target, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            StartApp.screenshot(a, new File("target/dbg" + (n++) + ".png"));
            Object td = org.robolectric.util.ReflectionHelpers.getField(a, "textDraw");
            if (System.getProperty("flags") != null) for (String f : new String[]{"layoutPending","pageTurning","dragging","hasPendingMenuAction","drawingActive","hasPendingKeyAction","heShown","hasPendingPrev","hasBottomHandle","hasSelection","animating","isLoading","flinging","canFlip","pageWidth","emptyView","defaultMode","isHighlighted"}) System.out.println("td." + f + "=" + (Object) org.robolectric.util.ReflectionHelpers.getField(td, f));
            System.out.println("menuView=" + ((View) org.robolectric.util.ReflectionHelpers.getField(a, "menuView")).getVisibility());
            if (System.getProperty("dump") != null) dump(a.getWindow().getDecorView(), "");
            System.out.println("started: " + shadowOf(a).getNextStartedActivity());
            System.out.println("start=" + ((com.nd.android.pandareader.bookread.text.textpanel.TextDraw) org.robolectric.util.ReflectionHelpers.getField(a, "textDraw")).getChapterStart());
            Object list = org.robolectric.util.ReflectionHelpers.getField(td, "chapterList");
            StringBuilder sl = new StringBuilder("slots:");
            for (int k = 0; k < 5; k++) { Object pb = org.robolectric.util.ReflectionHelpers.callInstanceMethod(list, "getAt", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, k));
              if (pb == null) { sl.append(" -"); continue; }
              java.util.List ps = org.robolectric.util.ReflectionHelpers.getField(pb, "paragraphs");
              sl.append(" ").append(ps.isEmpty() ? "empty" : (Object) org.robolectric.util.ReflectionHelpers.callInstanceMethod(ps.get(0), "getStartPos")).append("..").append(ps.isEmpty() ? "" : (Object) org.robolectric.util.ReflectionHelpers.callInstanceMethod(ps.get(ps.size()-1), "getEndPos")); }
            System.out.println(sl);
            System.out.println("after tap " + t + ": " + StartApp.shownTexts(a));
        }
    }
    static void dump(View v, String ind) {
        int[] loc = new int[2]; v.getLocationInWindow(loc);
        String id = ""; try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        String t = v instanceof android.widget.TextView ? "'" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " " + t + " vis=" + v.getVisibility() + " " + loc[0] + "," + loc[1] + " " + v.getWidth() + "x" + v.getHeight());
        if (v.getVisibility() == 0 && v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static void tap(Activity a, View v, float x, float y) throws Exception {
        Thread.sleep(300);
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        View screen = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); screen.draw(canvas); }
    }
}
