/*
 * Pauses an auto-scrolling ad form while a finger is on it. On down or move it finds the visible
 * StyleView row under the touch and takes that row's first visible FormView; if that form is a
 * StyleWinAdFormView, its auto-scroll stops and the view is remembered. On up or cancel the
 * remembered form restarts. Every event then goes on to the normal ListView handling.
 */
package com.nd.android.pandareader.zone.style.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nd.android.pandareader.zone.style.view.form.StyleWinAdFormView;

public class StyleListView extends ListView {
	private Rect hitRect = new Rect();
	private View motionView;
	private StyleWinAdFormView winAdForm;

	public StyleListView(Context context) {
		this(context, null);
	}

	public StyleListView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, android.R.attr.listViewStyle);
	}

	public StyleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final View getMotionView() {
		return this.motionView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		FormView v = null;
		// 0 and 2 are ACTION_DOWN and ACTION_MOVE, 1 and 3 ACTION_UP and ACTION_CANCEL.
		switch (ev.getAction()) {
		case 0:
		case 2:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			Rect rect = this.hitRect;
			int cnt = getChildCount();
			for (int i = 0; i < cnt; i++) {
				View child = getChildAt(i);
				if (child == null)
					continue;
				if (!(child instanceof StyleView))
					continue;
				if (child.getVisibility() != 0)
					continue;
				child.getHitRect(rect);
				if (!rect.contains(x, y))
					continue;
				StyleView styleView = (StyleView) child;
				int j = 0;
				int count = styleView.getFormCount();
				// The row's first visible form is taken wherever in the row the touch landed.
				while (j < count) {
					FormView formView = styleView.getFormView(j);
					if ((formView != null) && (formView.getVisibility() == 0)) {
						v = formView;
						break;
					}
					j++;
				}
			}
			if ((v != null) && ((v instanceof StyleWinAdFormView))) {
				this.winAdForm = ((StyleWinAdFormView) v);
				this.winAdForm.stopAutoScroll();
			}
			break;
		case 1:
		case 3:
			// Clearing it means an up or cancel with no paused form does nothing.
			if (this.winAdForm != null) {
				this.winAdForm.startAutoScroll();
				this.winAdForm = null;
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	public void setMotionView(View view) {
		this.motionView = view;
	}
}
