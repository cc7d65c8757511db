/*
 * Holds one file-browser row: an icon, a display name, a filesystem path, a checked flag and an
 * integer state that callers set and read. Display text is worked out from the path on each call.
 * getTitle also records whether the path is a regular file, so isFile2 reports true only after
 * getTitle has run for that entry.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

public final class FileEntry
{   
    private Drawable icon = null;
    private String name = null;
    private String path;
    private boolean checked = false; //文件浏览是否选中
    private boolean fileFlag = false;
    private int state = -1;
    
    public FileEntry(Drawable icon, String name, String path)
    {
        this.icon = icon;
        this.name = name;
        this.path = path;
    }   

    public final Drawable getIcon()
    {
        return this.icon;
    }

	/**
	 * For a directory, returns its child count followed by the file_count string; for a file,
	 * returns its formatted byte size. Returns an empty string when context is null or the path
	 * does not exist.
	 */
	public final String getDescription(Context context)
	{
	    String result = "";
	    File f = new File(path);
	    if(context != null && f.exists())
        {
			if(f.isDirectory())
			{
				// listFiles may return null for an unreadable directory, which counts as empty.
				File[] children = f.listFiles();
				result=(children == null ? 0 : children.length)+context.getString(R.string.file_count);
			}else
			{
				result = SynchroManager.formatFileSize((float) f.length());
			}
        }
	    
	    return result;
	} 
	
	public final void setState(int state) {
		this.state = state;
	}
    
    public final void setChecked(boolean checked){
    	this.checked = checked;
    }
    
    public final String getName()
    {
        return this.name;
    }
    
    public final String getTitle()
    {
    	try
		{
			File file = new File(path);
			if(file.isFile())
			{
				fileFlag = true;
				// For "book.txt" the index is 4 and the title is "book". With no dot the index is
				// -1, so substring throws, and the catch returns the full name even though
				// fileFlag is already true.
				int index = name.lastIndexOf('.');
				return name.substring(0, index);
			}
		}catch(Exception ex) 
		{}
        return this.name;
    }

    public final int getState() {
		return state;
	}
    
    public final String getPath() {
		return path;
	}
    
    public final boolean isChecked(){
    	return this.checked;
    }
    
    public final boolean isFile2(){
    	return fileFlag;
    }
}
