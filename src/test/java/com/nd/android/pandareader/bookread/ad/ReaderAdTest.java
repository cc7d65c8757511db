package com.nd.android.pandareader.bookread.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.nd.android.pandareader.AdaptConfig;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader_ssj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reader's ad slot, with ads turned on: the ad service that has no ad is asked again, up to the retry limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anAdRequestThatGetsNoAdIsRetriedUpToTheLimit() throws Exception {
        File book = folder.newFile("book.txt");
        Files.write(book.toPath(), "Chapter 1\nA short book.\n".getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setField(AdaptConfig.getInstance(), "adViewEnabled", true);
        System.setProperty("http.proxyHost", "localhost");   // the ad server: nothing answers there
        System.setProperty("http.proxyPort", "9");
        try {
            ActivityController<TextViewerActivity> opened = Robolectric.buildActivity(TextViewerActivity.class,
                    new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain")).create();
            TextViewerActivity reader = opened.get();
            List<View> asked = new ArrayList<>();   // each ad view put in the slot asks the ad service once
            ((ViewGroup) reader.findViewById(R.id.adLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override public void onChildViewAdded(View parent, View child) { asked.add(child); }
                @Override public void onChildViewRemoved(View parent, View child) { }
            });
            opened.start().postCreate(null).resume().visible();
            for (int i = 0; i < 250 && asked.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            // the stand-in never has an ad: the first request and ten retries, then the slot stays hidden
            assertEquals(11, asked.size());
            assertTrue(asked.stream().allMatch(v -> v instanceof AdView));
            assertEquals(View.GONE, reader.findViewById(R.id.adView).getVisibility());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            ReflectionHelpers.setField(AdaptConfig.getInstance(), "adViewEnabled", false);
        }
    }
}
