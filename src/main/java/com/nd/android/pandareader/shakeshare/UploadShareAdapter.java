/*
 * Backs a list with three kinds of rows. Position 0 is an empty header of zero height, the next
 * rows show UploadItem uploads with progress, size and cancel/continue buttons, and the rest show
 * UploadShareItem books already shared out with their upload time and count. getCount adds 1 for
 * the header to the sizes of both lists. getView maps a position to a list by subtracting the
 * header and, for shared rows, the upload count. A recycled view is reused only when it contains
 * the view id that its row type needs.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareaderlib.util.CommonUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class UploadShareAdapter extends BaseAdapter
{
	private Context context = null;

	private ArrayList shareOutBooks = null;
	private ArrayList uploadItems = null;

	/**
	 * recycleBitmaps casts its values to Bitmap and then sets this field to null.
	 */
	private HashMap bitmapCache = null;
	/**
	 * Built once and returned for position 0 whatever view is passed in; its only child has height
	 * 0.
	 */
	private LinearLayout headerView = null;

	public UploadShareAdapter(Context context)
	{
		this.context = context;
		bitmapCache = new HashMap();
	}

	/**
	 * The first matching branch wins, so image, archive and text endings are tested before book
	 * formats. For example, "PDF" gives the suffix ".PDF", which hasSuffixInArray lowercases; if
	 * no array entry matches, it reaches the ".pdf" case. Anything unmatched gets the text icon.
	 */
	private void setFileTypeIcon(ImageView imageView, String fileType)
	{
		if (imageView != null)
		{
			if (TextUtils.isEmpty(fileType))
				imageView.setImageResource(R.drawable.text);

			String suffix = "." + fileType;
			if (hasSuffixInArray(suffix, R.array.fileEndingPNG))
				imageView.setImageResource(R.drawable.png);
			else if (hasSuffixInArray(suffix, R.array.fileEndingGIF))
				imageView.setImageResource(R.drawable.gif);
			else if (hasSuffixInArray(suffix, R.array.fileEndingJPG))
				imageView.setImageResource(R.drawable.jpg);
			else if (hasSuffixInArray(suffix, R.array.fileEndingBMP))
				imageView.setImageResource(R.drawable.bmp);
			else if (fileType.equalsIgnoreCase("zip"))
				imageView.setImageResource(R.drawable.zip);
			else if (fileType.equalsIgnoreCase("rar"))
				imageView.setImageResource(R.drawable.rar);
			else if (hasSuffixInArray(suffix, R.array.fileEndingText))
				imageView.setImageResource(R.drawable.text);
			else if (hasSuffixInArray(suffix, R.array.fileEndingNDZ))
				imageView.setImageResource(R.drawable.ndz);
			else if (hasSuffixInArray(suffix, R.array.fileEndingNDB))
				imageView.setImageResource(R.drawable.ndb);
			else if (hasSuffixInArray(suffix, R.array.fileEndingCBR))
				imageView.setImageResource(R.drawable.cbr);
			else if (hasSuffixInArray(suffix, R.array.fileEndingCBZ))
				imageView.setImageResource(R.drawable.cbz);
			else if (hasSuffixInArray(suffix, R.array.fileEndingHTML))
				imageView.setImageResource(R.drawable.html);
			else if (fileType.equalsIgnoreCase("chm"))
				imageView.setImageResource(R.drawable.chm);
			else if (fileType.equalsIgnoreCase("epub"))
				imageView.setImageResource(R.drawable.epub);
			else if (hasSuffixInArray(suffix, R.array.fileEndingUMD))
				imageView.setImageResource(R.drawable.umd);
			else if (suffix.equalsIgnoreCase(".ndl"))
				imageView.setImageResource(R.drawable.ndl);
			else if (suffix.equalsIgnoreCase(".pdf"))
				imageView.setImageResource(R.drawable.pdf);
			else
				imageView.setImageResource(R.drawable.text);
		}
	}

	private static void setFileSize(TextView text, long size)
	{
		if (text != null)
		{
			String fileSize = BookFileUtils.formatFileSize(size);
			text.setText(fileSize);
		}
	}

	/**
	 * Strips the last extension and adds 《》 unless CommonUtils finds title marks, so "abc.txt"
	 * shows "《abc》"; a name with no '.' leaves the text as it was.
	 */
	private static void setBookName(TextView text, String bookName)
	{
		if (text != null)
		{
			if (TextUtils.isEmpty(bookName))
				text.setText("");

			int index = bookName.lastIndexOf('.');
			if (index != -1)
			{
				bookName = bookName.substring(0, index);
				if (!CommonUtils.hasBookTitleMarks(bookName))
					bookName = "《" + bookName + "》";
				
				text.setText(bookName);
			}
		}
	}

	/**
	 * Only the suffix is lowercased, so array entries match only as written. The array is read
	 * from resources on every call, and a null suffix gives false.
	 */
	private boolean hasSuffixInArray(String suffix, int arrayId)
	{
		boolean ret = false;
		if (suffix != null)
		{
			String[] array = context.getResources().getStringArray(arrayId);
			for (String temp : array)
			{
				if (suffix.toLowerCase().endsWith(temp))
				{
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Recycles each bitmap not yet recycled, then clears and drops the map.
	 */
	public void recycleBitmaps()
	{
		if (bitmapCache != null)
		{
			Set set = bitmapCache.entrySet();
			Map.Entry entry = null;
			for (Iterator iter = set.iterator(); iter.hasNext();)
			{
				entry = (Map.Entry) iter.next();
				if (entry != null)
				{
					Bitmap bit = (Bitmap) entry.getValue();
					if (bit != null && !bit.isRecycled())
						bit.recycle();
				}
			}

			bitmapCache.clear();
			bitmapCache = null;
		}
	}

	public void setShareOutBooks(ArrayList shareOutBooks)
	{
		this.shareOutBooks = shareOutBooks;
	}

	public void setUploadItems(ArrayList uploadItems)
	{
		this.uploadItems = uploadItems;
	}

	@Override
	public int getCount()
	{
		// For example, both lists null gives 1, and two uploads plus three shared books give 1 + 2
		// + 3 = 6.
		if (shareOutBooks == null && uploadItems == null)
			return 1;

		int count = 1;
		if (shareOutBooks != null)
			count += shareOutBooks.size();
		if (uploadItems != null)
			count += uploadItems.size();
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup group)
	{
		View ret = view;

		// 第一项为空的头部视图
		if (position == 0)
		{
			if (headerView == null)
			{
				headerView = new LinearLayout(context);
				headerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				TextView textView = new TextView(context);
				textView.setText("");
				headerView.setTag(null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 0);
				headerView.addView(textView, lp);
			}

			ret = headerView;
		}
		// 上传中列表
		else if (uploadItems != null && position <= uploadItems.size())
		{
			// 检查view是否可复用，如果可，则填充view并返回。
			if (ret == null || ret.findViewById(R.id.progressBar) == null)
				ret = View.inflate(context,
						R.layout.shakeshare_bookitem_upload, null);

			UploadItem item = (UploadItem) uploadItems.get(position - 1);

			// 进度条
			ProgressBar bar = (ProgressBar) ret.findViewById(R.id.progressBar);
			bar.setProgress(item.getProgress());
			SkinManager.getInstance().applyProgressSkin(bar, false);
			
			// 书名
			TextView text = (TextView) ret.findViewById(R.id.tv_bookName);
			if (text != null)
				setBookName(text, item.getFileName());

			// 总大小
			TextView fileSizeTxt = (TextView) ret.findViewById(R.id.tv_filesize);
			if (fileSizeTxt != null)
				setFileSize(fileSizeTxt, item.getSize());
			SkinManager.getInstance().applyTextSkin(fileSizeTxt, false);

			// 已上传大小
			text = (TextView) ret.findViewById(R.id.tv_uploadSize);
			if (text != null)
			{
				int progress = item.getProgress();
				// Progress is per mille: 1000 copies the total size text; otherwise the shown size
				// is size * progress / 1000. For example, 2,000,000 bytes at 250 shows 500,000,
				// and the product is computed as a long.
				if (progress == 1000)
					text.setText(fileSizeTxt.getText());
				else 
				{
					double cruSize = 0.001 * (item.getSize() * progress);
					// 已上传
					setFileSize(text, (long)cruSize);
				}
			}

			// 类型图标
			ImageView imageView = (ImageView) ret.findViewById(R.id.img_booktype);
			if (imageView != null)
			{
				String fileName = item.getFileName();
				// The type is the text after the last '.'; when there is no '.', index is -1 and
				// the whole name is used.
				int index = fileName.lastIndexOf('.');
				
				String fileType = fileName.substring(index + 1, fileName.length());
				setFileTypeIcon(imageView, fileType);
			}
			SkinManager.getInstance().applyImageSkin(imageView, false);
			
			// 取消按钮
			Button btn = (Button) ret.findViewById(R.id.btn_cancel);
			// Listeners are replaced on each bind so a recycled row acts on the item it now shows.
			final int index = position;
			btn.setOnClickListener(new CancelClickListener(this, item, index));
			
			// 是否显示继续
			btn = (Button) ret.findViewById(R.id.btn_continue);
			btn.setOnClickListener(new ContinueClickListener(this, item, index));
			
			if(item.isContinuable())
				btn.setVisibility(View.VISIBLE);
			else
				btn.setVisibility(View.GONE);
			
			// Upload rows carry a null tag, while shared rows carry their UploadShareItem.
			ret.setTag(null);
		}
		// 已上传列表
		else
		{
			// Removes the header and upload rows; for example, two uploads and position 4 give
			// shared index 1.
			position -= 1;

			if (uploadItems != null)
				position -= uploadItems.size();

			UploadShareItem item = (UploadShareItem) shareOutBooks.get(position);

			// 检查view是否可复用，如果可，则填充view并返回。
			if (ret == null || ret.findViewById(R.id.tv_bookname) == null)
				ret = View.inflate(context,
						R.layout.shakeshare_bookitem_shareout, null);

			// 书名
			TextView text = (TextView) ret.findViewById(R.id.tv_bookname);
			if (text != null)
			{
				String title = item.getBookName();
				setBookName(text, title);
			}

			// 状态信息
			text = (TextView) ret.findViewById(R.id.tv_share_info);
			if (text != null)
			{
				String time = item.getUploadTime();
				String obtainCount = item.getObtainCount();

				if (text != null)
				{
					String text1;
					if (TextUtils.isEmpty(time))
						text1 = "";
					else
						text1 = time;
					String text2;
					if (TextUtils.isEmpty(obtainCount))
						text2 = "";
					else
						text2 = obtainCount;
					// A missing time or count becomes empty, giving "time  label  |  count".
					text.setText(text1 + "  " + context.getString(R.string.shakeshare_upload_label) +  "  |  " + text2);
				}
			}

			// 图标
			ImageView imageView = (ImageView) ret
					.findViewById(R.id.img_booktype);
			if (imageView != null)
			{
				String fileType = item.getFileType();
				setFileTypeIcon(imageView, fileType);
			}

			ret.setTag(item);

			SkinManager.getInstance().applyImageSkin(imageView, false);
		}

		return ret;
	}
}
