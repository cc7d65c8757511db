/*
 * Routes a tap on a note row. The row view's tag must be a BookNoteItem. In edit mode the tap
 * becomes action 3 on that note; otherwise it opens the note's book.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.favorite.model.BookNoteItem;

final class NoteItemClickListener implements AdapterView.OnItemClickListener {

	final BookNoteEditFragment fragment;
	
	NoteItemClickListener(BookNoteEditFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = view.getTag();
		if (tag != null && tag instanceof BookNoteItem) {
			BookNoteItem bookNoteItem = (BookNoteItem)tag;
			//普通模式 编辑模式切换
			if (fragment.editMode) {
				fragment.performAction(3, bookNoteItem);
			}else {
				fragment.toBookFragment(bookNoteItem);
			}
		}
	}
}
