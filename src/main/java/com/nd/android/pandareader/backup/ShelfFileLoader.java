package com.nd.android.pandareader.backup;

public class ShelfFileLoader {
}
