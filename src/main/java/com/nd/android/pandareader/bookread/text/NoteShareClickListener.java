/*
 * Routes every click on the note edit-and-share screen by view id, reading and writing state on
 * NoteShareActivity: share flags, check boxes, the note field and its handler. Back and complete
 * both hide the keyboard, set a result and post message 1200 with a 150 ms delay, which
 * NoteShareHandler turns into finish(). The share-choice button opens or closes a chooser panel.
 * While the panel is open, the surrounding panels get activity.clickListener, so a tap on them
 * closes it. The remove buttons for each share target clear that target and post message 1000 to
 * re-place the chooser and refresh the character counter.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;

final class NoteShareClickListener implements View.OnClickListener {
    final NoteShareActivity activity;

    NoteShareClickListener(NoteShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_note_back: {
                // The keyboard is hidden now, and finishing is left to the delayed message, so the
                // hide can run before the activity closes.
                ReaderUtils.hideSoftKeyboard(this.activity.noteEditText);
                this.activity.setResult(Activity.RESULT_CANCELED);
                this.activity.handler.sendEmptyMessageDelayed(1200, 150);
                break;
            }
            case R.id.btn_note_complete: {
                Intent intent = new Intent();
                // Sina text is built only when the flag is on and sinaInstalled is true. An empty
                // note shows a positioned toast and breaks out before setResult, so the screen
                // stays open.
                if (this.activity.isSinaShared() && this.activity.sinaInstalled) {
                    if (TextUtils.isEmpty(this.activity.noteEditText.getText().toString())) {
                        StatusBarUtil.showToastAtPosition(this.activity, new NoteEmptyTipCallback(this));
                        break;
                    }
                    // The extra is the formatted book-name line joined to the sina format filled
                    // with shortSign and the note text.
                    intent.putExtra("share_sina", String.valueOf(this.activity.getString(R.string.note_bookname_format, new Object[]{this.activity.bookName}).toString()) + this.activity.getString(R.string.note_share_to_sina_format, new Object[]{this.activity.shortSign, this.activity.noteEditText.getText().toString()}));
                }
                // Checked after the sina block, so an empty note is caught here too when only
                // bookshop sharing is active.
                if (this.activity.isBookshopShared() && SessionManager.isLoggedIn()) {
                    if (TextUtils.isEmpty(this.activity.noteEditText.getText().toString())) {
                        StatusBarUtil.showToastAtPosition(this.activity, new NoteEmptyTipRetryCallback(this));
                        break;
                    }
                    AnalyticsHelper.logEvent(this.activity, AnalyticsHelper.eventCode20016, AnalyticsHelper.textReadNoteShareDone);
                    // The bookshop text is shortSign, a carriage return, then the note; for
                    // shortSign "ab" and note "hi" it is "ab\rhi".
                    intent.putExtra("share_bookshop", String.valueOf(this.activity.shortSign) + "\r" + this.activity.noteEditText.getText().toString());
                }
                // The note text is always added, even when no share target is active, and it may
                // then be empty.
                intent.putExtra("note_createorupdata", this.activity.noteEditText.getText().toString());
                ReaderUtils.hideSoftKeyboard(this.activity.noteEditText);
                // The back button returns RESULT_CANCELED with no data.
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.handler.sendEmptyMessageDelayed(1200, 150);
                break;
            }
            case R.id.btn_share_choice: {
                // This button toggles the share panel open or closed.
                if (this.activity.findViewById(R.id.panel_note_share).getVisibility() == View.GONE) {
                    this.activity.findViewById(R.id.panel_note_share).setVisibility(View.VISIBLE);
                    // The sina row appears only when sinaInstalled is true, whatever the share
                    // flag says.
                    this.activity.findViewById(R.id.panel_sina).setVisibility(this.activity.sinaInstalled ? View.VISIBLE : View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(NoteShareActivity.getChoicePanelOffset(this.activity), 0, 0, 0);
                    this.activity.findViewById(R.id.layout_note_share).setLayoutParams(params);
                    // The boxes show the flag combined with login or install state, so a flag set
                    // while logged out still shows unchecked.
                    this.activity.bookshopCheck.setChecked(this.activity.isBookshopShared() && SessionManager.isLoggedIn());
                    this.activity.sinaCheck.setChecked(this.activity.isSinaShared() && this.activity.sinaInstalled);
                    // Check listeners are attached only after the initial setChecked calls, so
                    // filling the boxes here raises no change callbacks.
                    this.activity.bookshopCheck.setOnCheckedChangeListener(this.activity.checkedChangeListener);
                    this.activity.sinaCheck.setOnCheckedChangeListener(this.activity.checkedChangeListener);
                    this.activity.findViewById(R.id.btn_share_bookshop).setVisibility(this.activity.isBookshopShared() && SessionManager.isLoggedIn() ? View.VISIBLE : View.GONE);
                    this.activity.findViewById(R.id.btn_share_sina).setVisibility(this.activity.isSinaShared() && this.activity.sinaInstalled ? View.VISIBLE : View.GONE);
                    this.activity.findViewById(R.id.panel_note_top).setOnClickListener(this.activity.clickListener);
                    this.activity.findViewById(R.id.panel_note_edit).setOnClickListener(this.activity.clickListener);
                    this.activity.findViewById(R.id.panel_note_share).setOnClickListener(this.activity.clickListener);
                    this.activity.findViewById(R.id.panel_note_floor).setOnClickListener(this.activity.clickListener);
                    // layout_note_share has no case in this switch, so taps inside the chooser are
                    // absorbed and do not close it.
                    this.activity.findViewById(R.id.layout_note_share).setOnClickListener(this.activity.clickListener);
                    break;
                }
                // An INVISIBLE panel is left as it is; only a VISIBLE one is closed.
                if (this.activity.findViewById(R.id.panel_note_share).getVisibility() != View.VISIBLE) return;
                this.activity.findViewById(R.id.panel_note_share).setVisibility(View.GONE);
                // Closing detaches the check listeners and the panel click listeners, so taps on
                // the surrounding panels do nothing again until the chooser reopens.
                this.activity.bookshopCheck.setOnCheckedChangeListener(null);
                this.activity.sinaCheck.setOnCheckedChangeListener(null);
                this.activity.findViewById(R.id.panel_note_top).setOnClickListener(null);
                this.activity.findViewById(R.id.panel_note_edit).setOnClickListener(null);
                this.activity.findViewById(R.id.panel_note_share).setOnClickListener(null);
                this.activity.findViewById(R.id.panel_note_floor).setOnClickListener(null);
                this.activity.findViewById(R.id.layout_note_share).setOnClickListener(null);
                break;
            }
            case R.id.panel_note_edit: 
            case R.id.panel_note_top: 
            case R.id.panel_note_share: 
            case R.id.panel_note_floor: {
                // Any tap outside the open chooser closes it by the same steps as the toggle
                // button; if it is not visible, nothing happens.
                if (this.activity.findViewById(R.id.panel_note_share).getVisibility() != View.VISIBLE) return;
                this.activity.findViewById(R.id.panel_note_share).setVisibility(View.GONE);
                this.activity.bookshopCheck.setOnCheckedChangeListener(null);
                this.activity.sinaCheck.setOnCheckedChangeListener(null);
                this.activity.findViewById(R.id.panel_note_top).setOnClickListener(null);
                this.activity.findViewById(R.id.panel_note_edit).setOnClickListener(null);
                this.activity.findViewById(R.id.panel_note_share).setOnClickListener(null);
                this.activity.findViewById(R.id.panel_note_floor).setOnClickListener(null);
                this.activity.findViewById(R.id.layout_note_share).setOnClickListener(null);
                return;
            }
            case R.id.btn_share_sina: {
                // Removing the sina target clears both the box and the flag, hides its button,
                // then posts 1000 to recompute the chooser margin and the counter.
                this.activity.sinaCheck.setChecked(false);
                this.activity.setSinaShared(false);
                this.activity.findViewById(R.id.btn_share_sina).setVisibility(View.GONE);
                this.activity.handler.sendEmptyMessage(1000);
                break;
            }
            case R.id.btn_share_bookshop: {
                // Same steps for the bookshop target: box, flag, button visibility, then message
                // 1000.
                this.activity.bookshopCheck.setChecked(false);
                this.activity.setBookshopShared(false);
                this.activity.findViewById(R.id.btn_share_bookshop).setVisibility(View.GONE);
                this.activity.handler.sendEmptyMessage(1000);
                break;
            }
            case R.id.note_backgournd: {
                // Tapping the background reopens the soft keyboard on the note field.
                ReaderUtils.showSoftKeyboard(this.activity.noteEditText);
            }
        }
    }

}
