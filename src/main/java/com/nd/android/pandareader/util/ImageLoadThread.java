package com.nd.android.pandareader.util;

final class ImageLoadThread extends Thread {
}
