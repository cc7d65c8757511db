/*
 * Inflates a small layout and shows a drawable in the first child of its root, which must be an
 * ImageView.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nd.android.pandareader_ssj.R;

public class SignedImageView extends FrameLayout {
	private ImageView image;

	public SignedImageView(Context context) {
		super(context);
		init();
	}

	public SignedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SignedImageView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
		ViewGroup root = (ViewGroup) layoutInflater.inflate( R.layout.signed_image_view, null);
		// The cast depends on the layout's first child being an ImageView; another view type there
		// throws ClassCastException.
		this.image = (ImageView) root.getChildAt(0);
		addView( root);
	}

	public void setDrawable(Drawable drawable) {
		this.image.setImageDrawable(drawable);
	}
}
