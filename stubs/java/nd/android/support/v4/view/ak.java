// Stands in for the support library's page change listener (shortened name ak), as the app's pagers call it.
package nd.android.support.v4.view;

/**
 * Told of a ViewPager's paging: a(position, offset) while it scrolls, a(position) when a page is
 * selected, b(state) when the scroll state changes (0 idle, 1 dragging, 2 settling).
 */
public interface ak {

	void a(int position, float positionOffset);

	void a(int position);

	void b(int state);
}
