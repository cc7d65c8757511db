/*
 * A one-shot layout listener that shrinks a TextView to 12 sp when its text wraps past one line,
 * and can also set the view's right margin.
 */
package com.nd.android.pandareader.bookread.text;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TextSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    TextSizeLayoutListener(
        TicketActivity activity,
        TextView view,
        boolean sp,
        int margin) {
            
        activity_ = activity;
        
        view_ = view;
        sp_ = sp;
        margin_ = margin;
    }
    
    @Override
    public void onGlobalLayout() {
        // The listener is removed first, so the extra layout caused by setTextSize does not run it
        // again.
        view_.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        
        // 文字超过一行时缩小字号
        if (view_.getLineCount() > 1) {
            view_.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            
            if (sp_) {
                // The cast requires the TextView's parent to be a LinearLayout; margin_ is used in
                // pixels, as layout margins are.
                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) view_.getLayoutParams(); 
                vlp.rightMargin = margin_;
                view_.getParent().requestLayout();
            }
        }
    }
    
    final TicketActivity activity_;
        
    private final TextView view_;
    private final boolean sp_;
    private final int margin_;
}
