/*
 * Renders a list of FileEntry objects in one of two layouts, fixed at construction. In detailed
 * mode each row is built in code as a name TextView plus a non-interactive CheckBox, cached
 * through a FileViewHolder tag. Otherwise rows inflate file_list_item, and a first entry with an
 * empty path is shown as an up-level header instead of the usual icon, name and description. The
 * backing list comes from setFiles and is kept by reference; addItem appends to that same list and
 * notifies observers.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.shakeshare.FileViewHolder;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件浏览适配类
 *
 */

public final class FileListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Null until setFiles runs; getCount, getItem and addItem all dereference it, so setFiles must
     * come first.
     */
    private ArrayList files = null;
    private boolean detailed = false;

    public FileListAdapter(Context ctx, boolean detailed)
    {
    	context = ctx;
    	this.detailed = detailed;
    }

    public final void addItem(FileEntry entry)
    {
    	files.add(entry);
        notifyDataSetChanged();
    }

    /**
     * Unlike addItem, this does not call notifyDataSetChanged.
     */
    public final void setFiles(ArrayList fileEntry)
    {
    	files = fileEntry;
    }
    
    public final int getCount()
    {
        return this.files.size();
    }
    
    public final Object getItem(int position)
    {
        return this.files.get(position);
    }
    
    public final long getItemId(int position)
    {
        return position;
    }
    
    public final View getView(int position, View convertView, ViewGroup parent)
    {
    	if (detailed) {
			FileViewHolder viewHolder = null;
			LinearLayout layout;

			if (convertView == null) {
				layout = new LinearLayout(context);
				convertView = layout;
				layout.setGravity(Gravity.CENTER);

				TextView textView = new TextView(context);
				textView.setId(1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				lp.rightMargin = ReaderUtils.dpToPixels(5F);
				layout.addView(textView, lp);

				CheckBox checkBox = new CheckBox(context);
				// The box can't take focus or clicks, so taps and focus go to the list row; its
				// checked state comes only from FileEntry.isChecked.
				checkBox.setFocusable(false);
				checkBox.setClickable(false);
				checkBox.setFocusableInTouchMode(false);
				checkBox.setButtonDrawable(R.drawable.real_checkbox_2_selector);
				checkBox.setId(2);
				layout.addView(checkBox);

				viewHolder = new FileViewHolder();
				viewHolder.nameView = textView;
				viewHolder.checkBox = checkBox;
				layout.setTag(viewHolder);
			} else {
				layout = (LinearLayout) convertView;
				convertView = layout;

				viewHolder = (FileViewHolder) layout.getTag();
			}
			
			TextView tv = viewHolder.nameView;
			try
			{
				String name = ((FileEntry) files.get(position)).getTitle(); 
				// A name containing "/sdcard/" has its first 21 characters replaced by the
				// bookstore label; the non-detailed branch and TextListAdapter apply the same
				// rule.
				if (name.contains("/sdcard/")) {
					name = context.getString(R.string.common_label_bookStore) + name.substring(21);
				}
				tv.setText(name);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setCompoundDrawablesWithIntrinsicBounds(((FileEntry) files.get(position)).getIcon(), null, null, null);
				tv.setCompoundDrawablePadding(ReaderUtils.dpToPixels(10F));
				tv.setTextSize(20F);
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setTextColor(context.getResources().getColor(R.color.common_black));
			}catch (Exception e)
			{
				LogUtils.error(e);
			}

			CheckBox checkBox = viewHolder.checkBox;
			final File file = new File(((FileEntry) files.get(position)).getPath());
			
			// Folders never show a checkbox; only files show their checked state.
			if (file.isDirectory()) {
				checkBox.setVisibility(View.GONE);				
			}else {
				// Set on every call because the holder may come from a recycled row that showed
				// another entry.
				checkBox.setChecked(((FileEntry) files.get(position)).isChecked());
				checkBox.setVisibility(View.VISIBLE);
			}
			
			int pl = ReaderUtils.dpToPixels(10F);
			layout.setBackgroundResource(R.drawable.list_selector);
			layout.setPadding(pl, ReaderUtils.dpToPixels(8F), pl, ReaderUtils.dpToPixels(8F));
			SkinManager.getInstance().applyFileNameSkin(viewHolder.nameView, file.isDirectory());
			SkinManager.getInstance().applyCheckBoxSkin(viewHolder.checkBox, false);
		} else
		{
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.file_list_item, null);
			}
			
			try
            {
				String name = ((FileEntry) files.get(position)).getTitle(); 
				if (name.contains("/sdcard/")) {
					name = context.getString(R.string.common_label_bookStore) + name.substring(21);
				}

				// Position 0 with an empty path is the navigation header row. If its title equals
				// the menu_up_level string, it shows that label with the return arrow; otherwise
				// it shows the title text with no arrow.
				if ((position == 0) && (StringUtils.isEmpty(((FileEntry) files.get(position)).getPath())))
				{
					Boolean isUpState = name
							.equals(context.getString(R.string.menu_up_level));
					TextView upLevel = (TextView) convertView.findViewById(R.id.up_level);
					upLevel.setVisibility(View.VISIBLE);
					if (isUpState)
						upLevel.setText(R.string.menu_up_level);
					else
						upLevel.setText(name);
			
					upLevel.setTextSize(20);
					
					// These views are hidden here and shown again in the else branch, because
					// convertView may be a recycled header or a recycled normal row.
					convertView.findViewById(R.id.file_icon).setVisibility(View.GONE);
					convertView.findViewById(R.id.discript).setVisibility(View.GONE);
					convertView.findViewById(R.id.name).setVisibility(View.GONE);
					
					ImageView arrow = (ImageView) convertView
							.findViewById(R.id.more_file);
					arrow.setImageResource(R.drawable.file_return);
					SkinManager.getInstance().applyIconSkin(arrow, false);
					if (isUpState)
						((ImageView) convertView.findViewById(R.id.more_file)).setVisibility(View.VISIBLE);
					else
						((ImageView) convertView.findViewById(R.id.more_file)).setVisibility(View.GONE);
				} else
				{
					((TextView) convertView.findViewById(R.id.up_level))
							.setVisibility(View.GONE);
					convertView.findViewById(R.id.file_icon)
							.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.discript)
							.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.name)
							.setVisibility(View.VISIBLE);

					TextView tv = ((TextView) convertView.findViewById(R.id.name));
					tv.setText(name);
					tv.setTextSize(20);
					tv.setSingleLine();
					tv.setEllipsize(TextUtils.TruncateAt.END);
					ImageView img = (ImageView) convertView.findViewById(R.id.file_icon);
					img.setImageDrawable(((FileEntry) files.get(position))
							.getIcon());

					SkinManager.getInstance().applyIconSkin(img, new File(((FileEntry) files.get(position)).getPath()).isDirectory());

					ImageView arrow = (ImageView) convertView.findViewById(R.id.more_file); 
					arrow.setImageResource(R.drawable.right_more_selector);
					SkinManager.getInstance().applyIconSkin(arrow, false);
					((TextView) convertView.findViewById(R.id.discript)).setText(((FileEntry) files.get(position)).getDescription(context));
					
					// isFile2 is valid here because getTitle was called above for this entry:
					// files hide the right arrow and folders show it.
					if (((FileEntry) files.get(position)).isFile2())
						convertView.findViewById(R.id.more_file).setVisibility(
								View.GONE);
					else
						convertView.findViewById(R.id.more_file).setVisibility(
								View.VISIBLE);
				}
            }
            catch (Exception ignored)
            {}
		}
        return convertView;
    }
}
