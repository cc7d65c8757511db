/*
 * Shows a list of TextIconItem objects as IconifiedTextView_list rows and highlights the one row
 * chosen by setSelectedIndex. That row gets the tag "selected", a highlight background and a fixed
 * red colour. Every other row gets the normal list selector and a colour state list. setItems
 * swaps in the caller's list without notifying, while addItem appends and notifies.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;
import java.util.List;

public final class IconAdapter extends BaseAdapter
{
    private Context context;
    private List items = new ArrayList();
    int textSize=17;
    int textColor=Color.DKGRAY;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
     */
    int selectedIndex = -1; //选择索引
    
    public IconAdapter(Context ctx)
    {
        context = ctx;
    }

    public final void setSelectedIndex(int index)
    {
    	selectedIndex = index;
    }
    
    public final void addItem(TextIconItem item)
    {
    	items.add(item);
        notifyDataSetChanged();
    }

    public final void setItems(List fileEntry)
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
        IconifiedTextView_list btv = (IconifiedTextView_list)convertView;
        // A recycled view tagged "selected" is not reused: a fresh row is built from the item, and
        // only untagged views are refilled in place.
        if (convertView == null || convertView.getTag() != null && ((String)convertView.getTag()).equals("selected")) {
            btv = new IconifiedTextView_list(context, (TextIconItem)items.get(position));
            btv.setTextSize(textSize);
        } else {
            btv.setText(((TextIconItem)items.get(position)).getName());
            btv.setIcon(((TextIconItem)this.items.get(position)).getIcon());
            btv.setTextSize(textSize);
        }
        if(position == selectedIndex){
        	btv.setTag(new String("selected"));
        	btv.setBackgroundResource(R.drawable.list_height_selector);
        	btv.setColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
        }else{
        	btv.setTag(null);
        	btv.setBackgroundResource(R.drawable.list_selector);
     		btv.setColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.uniform_list_text_selector));
        }
        btv.setPadding(10, 0, 10, 0);
        
        return btv;
    }
}
