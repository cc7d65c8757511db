/*
 * Shows a list of FileEntry objects as plain TextView rows, with the entry's icon drawn to the
 * left of its name, and highlights the row set by setSelectedIndex. Rows are created in code, and
 * a recycled view tagged "selected" is discarded and rebuilt rather than refilled. Every row is
 * given a fixed pixel height computed once in the constructor. The list is held by reference from
 * setItems and must be set before the adapter is queried.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

public final class TextListAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList items = null;
    private int selectedIndex = -1; //选择索引
    private int itemHeight = 60;
    
    public TextListAdapter(Context ctx)
    {
    	// Converts 60 dp to pixels, replacing the initial 60 before any row is built.
    	itemHeight = ReaderUtils.dpToPixels(60F);
        context = ctx;
    }

    public final void setSelectedIndex(int index)
    {
    	selectedIndex = index;
    }
    
    public final void setItems(ArrayList fileEntry)
    {
    	items = fileEntry;
    }
    public final int getCount()
    {
        return this.items.size();
    }
    
    public final Object getItem(int position)
    {
        return this.items.get(position);
    }
    
    public final long getItemId(int position)
    {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView)convertView;
        if (convertView == null || convertView.getTag() != null && ((String)convertView.getTag()).equals("selected")) {
            view = new TextView(context);
        }

        if(position == selectedIndex){
        	view.setTag(new String("selected"));
        	view.setBackgroundResource(R.drawable.list_height_selector);
        	view.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
        }else{
        	view.setTag(null);
        	view.setBackgroundResource(R.drawable.list_selector);
     		view.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.uniform_list_text_selector));
        }
        
        try
        {
        	// Uses getName, not getTitle, so extensions are kept; a name containing "/sdcard/"
        	// loses its first 21 characters, which are replaced by the bookstore label.
        	String name = ((FileEntry)items.get(position)).getName(); 
			if (name.contains("/sdcard/")) {
				view.setText(context.getString(R.string.common_label_bookStore) + name.substring(21));
			}else
			{
				view.setText(name);
			}
			view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			
			view.setCompoundDrawablesWithIntrinsicBounds(
				    ((FileEntry)items.get(position)).getIcon(), null, null,null);
			view.setCompoundDrawablePadding(10);
			view.setPadding(10, 0, 10, 0);
			view.setTextSize(17);
			view.setMaxLines(2);
			view.setGravity(Gravity.CENTER_VERTICAL);
        }catch(Exception ex)
        {
        	LogUtils.error(ex); 
        }
        // Set after the try block, so a row whose text setup failed still gets the fixed height.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight));
        SkinManager.getInstance().applyListItemSkin(view, 66 ,false);
        return view;
    }
}
