package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class RecyclingViewGroup extends ViewGroup {

	public RecyclingViewGroup(Context paramContext) {
		super(paramContext);
	}

	/**
	 * Every child must be an ImageView whose drawable, if any, is a BitmapDrawable. The drawable
	 * is detached before its bitmap is recycled, so the view never draws a recycled bitmap.
	 */
	public final void recycleBitmaps() {
		int count = getChildCount();
		for (int i = 0; i < count;i++) {
			ImageView localImageView = (ImageView) getChildAt(i);
			Drawable localDrawable = localImageView.getDrawable();
			if (localDrawable != null) {
				localDrawable.setCallback(null);
				Bitmap localBitmap = ((BitmapDrawable) localDrawable).getBitmap();
				localImageView.setImageDrawable(null);
				if (!localBitmap.isRecycled())
					localBitmap.recycle();
			}
		}
		System.gc();
	}

	/**
	 * Declaring itself opaque lets the framework skip drawing whatever lies behind this group.
	 */
	public final boolean isOpaque() {
		return true;
	}

	protected final void onLayout(boolean paramBoolean, int paramInt1,
			int paramInt2, int paramInt3, int paramInt4) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View localView = getChildAt(i);
			// Children without a PageTag are not positioned here.
			if ((localView != null) && (localView.getTag() != null)) {
				PageTag localPageTag = (PageTag) localView.getTag();
				localView.layout(localPageTag.bounds.left,
						localPageTag.bounds.top,
						localPageTag.bounds.right,
						localPageTag.bounds.bottom);
			}
		}
	}

	protected final void onMeasure(int paramInt1, int paramInt2) {
		super.onMeasure(paramInt1, paramInt2);
	}
}
