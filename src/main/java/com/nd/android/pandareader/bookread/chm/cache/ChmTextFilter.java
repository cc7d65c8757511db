/*
 * Accepts a CHM entry name when it ends with any suffix from the HTML-ending or the image-ending
 * resource array.
 */
package com.nd.android.pandareader.bookread.chm.cache;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.chm.NameFileFilter;

final class ChmTextFilter extends NameFileFilter
{
	@Override
	public final boolean matchesName(String name)
	{
		return (ReaderUtils.endsWithAnyOf(name, R.array.fileEndingHTML))
				|| (ReaderUtils.endsWithAnyOf(name, R.array.fileEndingImage));
	}
}
