package com.nd.android.pandareader.setting.color;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadTaskStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A font that needs no payment is downloaded under its file name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceDownloadTest {

    @Test
    public void aFontToDownloadKeepsItsFileName() {
        // Android binds the download service the page asks for; here Robolectric's service is the one bound
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, DownloadManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app,
                DownloadManagerService.class), Robolectric.buildService(DownloadManagerService.class).create().get().onBind(bind));
        TypefaceActivity page = Robolectric.buildActivity(TypefaceActivity.class).setup().get();
        TypefaceEntity font = new TypefaceEntity();
        font.setFileName("kai.ttf");
        font.setUrl("http://fonts.example/kai.zip");
        font.setDownloadType(1);
        font.setVersion(1);

        new TypefacePaymentHandler(page, page, font).startPayment();
        shadowOf(Looper.getMainLooper()).idle();

        // a font goes to the download service at once, as a download of type 12 named after the font's file
        DownloadData kept = (DownloadData) DownloadTaskStore.loadDownloads(app).get(0);
        assertEquals("kai.ttf", kept.getTitle());
        assertEquals(DownloadData.buildFilePath("kai.ttf", 12), kept.getSavePath());
    }
}
