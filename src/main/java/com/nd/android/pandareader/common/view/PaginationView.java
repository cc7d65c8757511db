/*
 * Shows one page number in a text view, clamping the requested index into the page range and
 * displaying it 1-based.
 */
package com.nd.android.pandareader.common.view;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;

public class PaginationView extends FrameLayout {
    private static final String tag = ReaderUtils.formatClassTag(PaginationView.class);

    private int maxPage;
    private int currentPage;
    
    private TextView pageText;
    
    public void setPagination(int page) {
    	// With maxPage 5, page 7 clamps to 4 and shows 5; negative pages show 1.
    	currentPage = Math.max(page, 0);
    	currentPage = Math.min(currentPage, maxPage - 1);
    	pageText.setText(String.valueOf(currentPage + 1));
    }

    protected PaginationView() {
        super(null);
    }
    
}
