package com.nd.android.pandareader.util.shelf;

public final class ShelfManager {
}
