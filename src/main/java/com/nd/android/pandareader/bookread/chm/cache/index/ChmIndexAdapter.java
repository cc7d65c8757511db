/*
 * Base list adapter for CHM index entries. Subclasses supply getIndexItem and getCount, and this
 * class turns each entry into a styled TextView row. The row at selectedPosition gets a
 * highlighted background and red text. Changing the selection invalidates the data set, so the
 * list rebuilds every row.
 */
package com.nd.android.pandareader.bookread.chm.cache.index;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

/**
 * 通用的索引适配器API
 */
public abstract class ChmIndexAdapter extends BaseAdapter
{

	protected int selectedPosition;

	/**
	 * 选中一个选项的id并刷新UI
	 * @param position
	 */
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
		//通知刷新
		notifyDataSetInvalidated();
	}

	/**
	 * Row height in pixels, passed to the layout params of each newly created row. It is public,
	 * so callers can change it before rows are built.
	 */
	public int itemHeight = 60;

	private static String[] textExtensions = { "txt" };

	private static String[] htmlExtensions = { "html", "htm" };

	private static String[] imageExtensions = { ".png", ".bmp", ".gif", ".jpg",
			".jpeg" };

	public abstract CHMIndex getIndexItem(int position);



	/**
	 * 得到当前选中item的id
	 * @return
	 */
	public final int getSelectedPosition(){
		return selectedPosition;
	}

	@Override
	public Object getItem(int position)
	{
		return getIndexItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they stay stable only while the list order does.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		CHMIndex chmIndex = getIndexItem(position);
		View theView = null;
		// A missing entry yields a null row view.
		if (chmIndex == null)
			return theView;
		String name = chmIndex == null ? null : chmIndex.getName();
		String url = chmIndex == null ? null : chmIndex.getLocalPath();

		TextView tv;
		// A recycled view is reused only if it is a TextView whose tag is not the string
		// "selected". Otherwise a new row is made with the parent's full width and a height of
		// itemHeight.
		if (view == null || !(view instanceof TextView)
				|| (view.getTag() != null && ((String) view.getTag()).equals("selected")))
		{
			tv = new TextView(parent.getContext());
			tv.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, itemHeight));
		}
		else
			tv = (TextView) view;
		if (this.selectedPosition == position)
		{
			tv.setTag(new String("selected")); //$NON-NLS-1$
			tv.setBackgroundResource(R.drawable.list_height_selector);
		}
		else
		{
			tv.setTag(null);
			tv.setBackgroundResource(R.drawable.list_selector);
		}
		tv.setTextSize(17);
		tv.setText(name);

		// The tag ends up holding the entry's local path, which replaces the selection marker set
		// just above.
		tv.setTag(url);
		if(this.selectedPosition == position)
			tv.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
		else
			tv.setTextColor(ApplicationInit.appContext.getResources()
					.getColorStateList(R.color.uniform_list_text_selector));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setMaxLines(2);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(10, 0, 10, 0);
		SkinManager.getInstance().applySkin(tv, false);
		return tv;

	}
}
