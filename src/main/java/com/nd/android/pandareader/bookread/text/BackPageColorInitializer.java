/*
 * Seeds the "back_page_color" preferences once from bundled assets. It runs as a Runnable and does
 * nothing when the "back_page_color_init" flag already equals 1. Otherwise it reads cfg.ini from
 * each asset folder TextBackImage/1 through TextBackImage/13, stores one key/int pair per folder,
 * then sets the flag and commits everything in one batch.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.SharedPreferences;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class BackPageColorInitializer implements Runnable {
   final TextViewerActivity activity;

   BackPageColorInitializer(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("back_page_color", 0);
      // Any stored value other than 1 triggers seeding, including the default returned when the
      // key is absent.
      if(preferences.getInt("back_page_color_init", -1594098717) != 1) {
         SharedPreferences.Editor editor = preferences.edit();

         for(int index = 1; index <= 13; ++index) {
            BufferedReader reader = null;

            try {
               String path = "TextBackImage/" + index + "/cfg.ini";
               reader = new BufferedReader(new InputStreamReader(ApplicationInit.appContext.getAssets().open(path)));
               // the second line holds the preference key, the fourth the color value
               reader.readLine();
               String keyLine = reader.readLine();
               // The text after the first "=" is kept; a line without "=" gives indexOf -1, so the
               // whole line becomes the key.
               String key = keyLine.substring(keyLine.indexOf("=") + 1);
               reader.readLine();
               String colorLine = reader.readLine();
               String color = colorLine.substring(colorLine.indexOf("=") + 1);
               // The literal text "null" maps to the same default used for the flag; any other
               // text is parsed as hex.
               int colorValue = "null".equals(color)?-1594098717:NumberUtils.parseHex(color);
               editor.putInt(key, colorValue);
            } catch (Exception e) {
               LogUtils.error(e);
            } finally {
               if(reader != null) {
                  try {
                     reader.close();
                  } catch (Exception e) {
                     LogUtils.verbose(e);
                  }
               }

            }
         }

         // The flag is set even if some folders failed, so those entries are not retried on later
         // runs.
         editor.putInt("back_page_color_init", 1);
         editor.commit();
      }

   }
}
