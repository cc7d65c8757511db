/*
 * Holds image children placed by hand. onLayout puts each tagged child at the bounds stored in its
 * PageTag. recycleBitmaps frees the bitmaps shown by all children, then requests garbage
 * collection.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class RecyclingViewGroup extends ViewGroup {

	public RecyclingViewGroup(Context context) {
		super(context);
	}

	/**
	 * Every child must be an ImageView whose drawable, if any, is a BitmapDrawable. The drawable
	 * is detached from the view before its bitmap is recycled.
	 */
	public final void recycleBitmaps() {
		int count = getChildCount();
		for (int i = 0; i < count;i++) {
			ImageView imageView = (ImageView) getChildAt(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				imageView.setImageDrawable(null);
				if (!bitmap.isRecycled())
					bitmap.recycle();
			}
		}
		System.gc();
	}

	public final boolean isOpaque() {
		return true;
	}

	protected final void onLayout(boolean changed, int left,
			int top, int right, int bottom) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Children without a tag are not laid out.
			if ((child != null) && (child.getTag() != null)) {
				PageTag tag = (PageTag) child.getTag();
				child.layout(tag.bounds.left,
						tag.bounds.top,
						tag.bounds.right,
						tag.bounds.bottom);
			}
		}
	}

	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
