package com.nd.android.pandareader.common.widget.PagedView;

/**
 * A page change listener under the name the reader keeps its listener by.
 */
public interface PageChangeCallback extends OnPageChangeListener {
}
