package com.nd.android.pandareader;

/**
 * Base of the activities that show a book's pages (text, pictures, magazines, PDF, contents).
 * BaseActivity watches the battery for these only, while power save mode is on.
 */
public abstract class SuperViewerActivity extends BaseActivity {
}
