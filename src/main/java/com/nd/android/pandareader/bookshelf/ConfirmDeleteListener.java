package com.nd.android.pandareader.bookshelf;

public class ConfirmDeleteListener {
}
