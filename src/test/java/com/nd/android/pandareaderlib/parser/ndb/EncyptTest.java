package com.nd.android.pandareaderlib.parser.ndb;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncyptTest {

  @Test
  public void decryptFallsBackToJavaWhenNoLibraryLoads() {
    Encypt.loadNativeLibrary(RuntimeEnvironment.getApplication());
    byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    byte[] once = Encypt.decrypt(data.clone(), 0x01020304);

    // the key's bytes in reversed order; the two bytes past a multiple of four stay
    assertArrayEquals(new byte[] {5, 1, 1, 5, 1, 5, 5, 9, 9, 10}, once);
    assertArrayEquals(data, Encypt.decrypt(once, 0x01020304));
  }
}
