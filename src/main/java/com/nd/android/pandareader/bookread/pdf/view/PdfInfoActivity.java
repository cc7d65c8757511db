/*
 * Builds the outline rows shown in the inherited content list, starting from the item for
 * OutlineData's current position. Parts expand in place as they are tapped, and the chosen page
 * index goes back to the caller. Every change made through OutlineData.asOutlineItemList is
 * followed by notifyDataSetChanged so the list shows it.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.pdf.OutlineData;
import com.nd.android.pandareader.bookread.pdf.OutlineItem;
import com.nd.android.pandareader.common.content.ContentActivity;

import java.util.ArrayList;

/**
 * Contents of the open PDF: its outline (OutlineData), the top level with the part of the current
 * page opened. A tap on a closed part opens it; any other tap hands its page back to the reader
 * ("sectOffset", request 5300).
 */
public class PdfInfoActivity extends ContentActivity {

	/**
	 * The visible outline rows, filled by OutlineData.asOutlineItemList and handed to the adapter;
	 * onListItemClick reads a row's item from here by its list position.
	 */
	private final ArrayList items = new ArrayList();

	private OutlineAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OutlineItem current = OutlineData.getOutlineItem(OutlineData.get().position);
		OutlineData.asOutlineItemList(items, current);
		adapter = new OutlineAdapter(this, items, items.indexOf(current));
		contentList.setAdapter(adapter);
		// indexOf gives -1 when the current item is not among the rows, for example with an empty
		// outline, so the selection is clamped to the first row.
		contentList.setSelection(Math.max(0, items.indexOf(current)));
		floorLayout.setVisibility(View.GONE);
		// Status 1 is chosen when the outline yields no rows, 0 otherwise.
		setStatus(items.isEmpty() ? 1 : 0);
	}

	@Override
	protected final void onListItemClick(AdapterView parent, View v, int position, long id) {
		OutlineItem item = (OutlineItem) items.get(position);
		// Only a closed part with sub-items expands; a leaf or an already opened part falls
		// through and returns its page.
		if (item.hasSubItem && !item.isExpanded) {
			OutlineData.asOutlineItemList(items, item);
			adapter.notifyDataSetChanged();
			return;
		}
		setResult(Activity.RESULT_OK, new Intent().putExtra("sectOffset", item.pageIndex));
		finish();
	}

	@Override
	protected final boolean handleBackKey() {
		finish();
		return true;
	}

	@Override
	protected final void onBackClicked() {
		finish();
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.pdf_info;
	}
}
