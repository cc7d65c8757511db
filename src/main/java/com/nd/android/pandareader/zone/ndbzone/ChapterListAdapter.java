/*
 * Supplies chapter-name rows for the chapter list of NdbType1OnlineActivity and highlights at most
 * one row. setItems replaces the list, refreshes the views and hides the activity's waiting
 * indicator. The item list must hold Strings, because getItem and getView cast each entry.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.browser.iconifiedText.IconifiedTextView_list;
import com.nd.android.pandareader.browser.iconifiedText.TextIconItem;
import com.nd.android.pandareader_ssj.R;

import java.util.List;

final class ChapterListAdapter extends BaseAdapter {
    private List items;
    final NdbType1OnlineActivity activity;
    private Drawable icon = null;
    /**
     * A value of -1 means that no row is highlighted; any position outside the list has the same
     * effect.
     */
    private int selectedPosition = -1;

    public ChapterListAdapter(NdbType1OnlineActivity activity) {
        this.activity = activity;
    }
	
	public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
        // The waiting indicator is hidden whenever a new list arrives, so callers need not do it
        // themselves.
        activity.hideWaiting();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextIconItem itItem = new TextIconItem((String) items.get(position), icon);
        IconifiedTextView_list itv = null;
        // A recycled view tagged "selected" is not reused; a new view is built instead. Only newly
        // built views get text size 17.
        if (convertView == null || convertView.getTag() != null && convertView.getTag().equals("selected")) {
            itv = new IconifiedTextView_list(activity, itItem);
            itv.setTextSize(17);

        } else {
            itv = (IconifiedTextView_list) convertView;
            itv.setText((String) items.get(position));
        }
        // The highlighted row is tagged "selected" and drawn red with the highlight background;
        // every other row has its tag cleared and its normal colors restored.
        if (selectedPosition == position) {
        	itv.setTag(new String("selected"));
        	itv.setColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
        	itv.setBackgroundResource(R.drawable.list_height_selector);
        } else {
        	itv.setTag(null);        	
        	itv.setColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.uniform_list_text_selector));
        	itv.setBackgroundResource(R.drawable.list_selector);
        }
        
        
        itv.setPadding(10, 0, 10, 0);

        return itv;
    }
}
