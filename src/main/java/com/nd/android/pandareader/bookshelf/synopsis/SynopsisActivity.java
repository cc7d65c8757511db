package com.nd.android.pandareader.bookshelf.synopsis;

public class SynopsisActivity {
}
