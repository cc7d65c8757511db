/*
 * Carries everything a list row's image needs while its drawable is loading: the list and position
 * for checking whether the row is still on screen, the target view, the url, and optional shape
 * data. Holders made with the short constructor have no list and position -1. Holders made without
 * the type and shape keep 0 and null for them.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.nd.android.pandareader.common.cache.PullDrawableListener;
import com.nd.android.pandareader.common.PageSize;

/**
 * An image of a list row waiting for its drawable: the list and row it is in (to bind only rows
 * still shown), the view, its url, whether it is shown yet, and for type 1001 the size of the
 * rounded image.
 */
public class ViewHolder {
	/**
	 * Null for holders made without a list.
	 */
	public AbsListView absListView;
	/**
	 * -1 for holders made without a list.
	 */
	public int position;
	public ImageView imageView;
	/**
	 * Whether the drawable has been set on the view yet; the entry adapters start it at false.
	 */
	public boolean isDrawableShowed;
	public String imageUrl;
	public int imageType;
	public PageSize imageShape;
	public PullDrawableListener pullDrawableListener;

	public ViewHolder(ImageView imageView, boolean isDrawableShowed, String imageUrl) {
		// With no list there is no row to check against, so the position is -1.
		this(null, -1, imageView, isDrawableShowed, imageUrl);
	}

	public ViewHolder(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed,
			String imageUrl) {
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}

	public ViewHolder(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed,
			String imageUrl, int imageType, PageSize imageShape) {
		// The type and shape are set after the shorter constructor, so all three constructors
		// share the same field setup.
		this(absListView, position, imageView, isDrawableShowed, imageUrl);
		this.imageType = imageType;
		this.imageShape = imageShape;
	}
}
