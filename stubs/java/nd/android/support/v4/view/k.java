// Stands in for the support library's pager adapter (shortened name k), as the app's pagers call it.
package nd.android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hands pages to a ViewPager: c() pages, a(container, position) makes and adds the page of a
 * position, a(container, position, page) removes it, a(view, page) tells whether a view is the
 * page. b() tells where pages go after a change: -2 (none) makes them all rebuild. a() tells the
 * pager that the data changed; d() is called when the pager has finished an update.
 */
public abstract class k {

	public static final int POSITION_UNCHANGED = -1;

	public static final int POSITION_NONE = -2;

	private ViewPager pager;

	public abstract int c();

	public abstract Object a(ViewGroup container, int position);

	public abstract void a(ViewGroup container, int position, Object page);

	public abstract boolean a(View view, Object page);

	public int b() {
		return POSITION_UNCHANGED;
	}

	public void d() {
	}

	/** The data changed: the pager shows it anew. */
	public void a() {
		// Only the one attached pager is told here, unlike the support library's PagerAdapter,
		// which also notifies its registered DataSetObservers.
		if (pager != null) {
			pager.dataSetChanged();
		}
	}

	final void attach(ViewPager pager) {
		this.pager = pager;
	}
}
