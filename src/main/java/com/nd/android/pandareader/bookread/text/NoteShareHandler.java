/*
 * Runs the note share screen's queued UI work on the main thread, keyed by message code. Code 1000
 * re-places the share chooser and then posts 1100. Code 1100 refreshes the remaining-characters
 * label. Codes 1200, 1400 and 1300 finish the activity, scroll to the top and show the keyboard.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;

final class NoteShareHandler extends Handler {
    final NoteShareActivity activity;

    NoteShareHandler(NoteShareActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1100: {
                // The counter measures the text that would be shared. The sina form wins over the
                // bookshop form when both are active; with neither active, only the raw note is
                // counted.
                if (this.activity.isBookshopShared() && SessionManager.isLoggedIn() || this.activity.isSinaShared() && this.activity.sinaInstalled) {
                    StringBuilder ss = null;
                    if (this.activity.isSinaShared() && this.activity.sinaInstalled) {
                        ss = new StringBuilder(String.valueOf(this.activity.getString(R.string.note_bookname_format, new Object[] {this.activity.bookName}).toString()));
                        ss.append(this.activity.getString(R.string.note_share_to_sina_format, new Object[] {this.activity.shortSign, this.activity.noteEditText.getText().toString()}));
                    } else {
                        // Example: shortSign "abc" and a 10-character note give "abc\r" plus 10,
                        // which is 14 characters, so the label shows 126.
                        ss = new StringBuilder(String.valueOf(this.activity.shortSign));
                        ss.append("\r").append(this.activity.noteEditText.getText().toString());
                    }
                    int len = ss.toString().length();
                    ((TextView) this.activity.findViewById(R.id.tv_surplus_input)).setText(String.valueOf(140 - len));
                    break;
                }
                // The label can go negative, because nothing here limits the note's length.
                int len = this.activity.noteEditText.getText().toString().length();
                ((TextView) this.activity.findViewById(R.id.tv_surplus_input)).setText(String.valueOf(140 - len));
                break;
            }
            case 1000: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margin is recomputed because removing or adding a target can change where
                // the chooser should sit.
                params.setMargins(NoteShareActivity.getChoicePanelOffset(this.activity), 0, 0, 0);
                this.activity.findViewById(R.id.layout_note_share).setLayoutParams(params);
                // Posting 1100 after the margin change keeps the counter in step with the active
                // targets.
                this.activity.handler.sendEmptyMessage(1100);
                break;
            }
            case 1200: {
                this.activity.finish();
                break;
            }
            case 1400: {
                // scrollView may be null, so the scroll is skipped in that case.
                if (this.activity.scrollView != null) {
                    this.activity.scrollView.smoothScrollTo(0, 0);
                }
                break;
            }
            case 1300: {
                ReaderUtils.showSoftKeyboard(this.activity.noteEditText);
                break;
            }
            default : {
                break;
            }
        }
    }
}
