/*
 * Shows a book's bookmarks in a list, or an empty-state panel when there are none. onCreate reads
 * the type and book details from the bundle, builds the layout, attaches the row click and
 * long-press listeners, then calls refresh. refresh loads local (type 0) or online (type 1)
 * bookmarks, hands them to the adapter and switches between the two panels. The two delete methods
 * open a BookMarkManager for each call and refresh afterwards. When the host is
 * BookMarkDetailActivity, an empty result closes that activity instead of showing the empty panel.
 */
package com.nd.android.pandareader.favorite;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.ndview.BookMarkAdapter;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

public class BookMarkListFragment extends FavoriteLabel {
    private TextView rightView;
    /**
     * Bundle given to onCreate and read again on each refresh; when it is null, refresh goes
     * straight to the empty state.
     */
    Bundle arguments;
    private BookMarkAdapter adapter;
    private View emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyDetail;
    private View listLayout;
    private ListView listView;
    private View contentView;
    /**
     * Taken from the bundle's "type" key: 0 loads bookmarks by book name and id, 1 also passes a
     * url to load online bookmarks; any other value leaves the list null.
     */
    private int type;
    private AdapterView.OnItemClickListener itemClickListener = new BookMarkItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new BookMarkItemLongClickListener(this);

    /**
     * State 1 shows the empty panel, or finishes the host when it is BookMarkDetailActivity; state
     * 2 shows the list. In case 2 the break sits inside the null check, so a null listLayout falls
     * through to default, which also only breaks.
     */
    private void switchState(int state) {
        switch (state) {
            case 1:
                if (activity != null && activity instanceof BookMarkDetailActivity) {
                    activity.finish();
                    return;
                }

                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                if (listLayout != null) {
                    listLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }

                if (listLayout != null) {
                    listLayout.setVisibility(View.VISIBLE);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        if (arguments != null) {
            ArrayList myList = null;
            switch (type) {
                case 0:
                    String bookName = arguments.getString("bookName");
                    String bookID = arguments.getString("bookID");
                    myList = loadBookMarks(bookName, bookID);
                    break;
                case 1:
                    String bookName2 = arguments.getString("bookName");
                    String bookID2 = arguments.getString("bookID");
                    String url = arguments.getString("url");
                    int chapterIndex = arguments.getInt("chapterIndex", -1);
                    String chapterName = arguments.getString("chapterName");
                    myList = loadOnlineBookMarks(bookName2, bookID2, url);
                    break;
            }

            // The adapter is built on the first refresh and attached to the list then; later
            // refreshes reuse it and notify it of the new data.
            if (adapter == null) {
                adapter = new BookMarkAdapter(activity);
                adapter.setData(myList);
                if (listView != null) {
                    listView.setAdapter(adapter);
                }
            } else {
                adapter.setData(myList);
                adapter.notifyDataSetChanged();
            }

            // Example: after a delete leaves zero bookmarks, getCount is 0, so state 1 is chosen
            // and a detail page closes itself.
            switchState((adapter == null || adapter.getCount() <= 0) ? 1 : 2);
        } else {
            switchState(1);
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        arguments = bundle;
        // A missing bundle or missing "type" key both default to 0.
        type = bundle != null ? bundle.getInt("type", 0) : 0;

        contentView = View.inflate(activity, R.layout.label_nddata, null);

        // right_view is looked up in the host activity's layout, not in contentView, so the
        // activity's content must already be set; it is hidden for this page.
        rightView = (TextView) activity.findViewById(R.id.right_view);
        rightView.setBackgroundResource(R.drawable.shelf_menu_selector);
        rightView.setText("");
        rightView.setVisibility(View.GONE);

        emptyLayout = contentView.findViewById(R.id.layout_none);
        // The empty panel starts visible and the list hidden until refresh picks the right state.
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage = (ImageView) contentView.findViewById(R.id.image);
        emptyImage.setImageResource(R.drawable.bookmark_none);
        emptyText = (TextView) contentView.findViewById(R.id.text);
        emptyText.setText(R.string.bookmark_none);
        emptyDetail = (TextView) contentView.findViewById(R.id.detail);
        emptyDetail.setText(R.string.bookmark_detail);
        // The extra detail line appears only for type 1; INVISIBLE still keeps its space in the
        // layout.
        emptyDetail.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);

        listLayout = contentView.findViewById(R.id.layout_has);
        listLayout.setVisibility(View.GONE);
        listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        // A transparent selector, divider and cache colour hint, with zero divider height and
        // fading edge, leave rows without separators or a selection highlight of their own.
        listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
        listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // Loading at once makes the first display show the correct panel.
        refresh();
    }

    @Override
    public final void onBookMarkClick(BookMark bookMark) {
        super.onBookMarkClick(bookMark);

        openBookMark(bookMark);
    }

    @Override
    public final boolean onMenuItemSelected(final MenuItem item) {
        boolean handler = false;

        switch (item.getItemId()) {
            // Item 999 only opens a confirm/cancel dialog; both button listeners receive this
            // fragment, and nothing is deleted in this method.
            case 999:
                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                dialogBuilder.setMessage(R.string.bookMark_message_isDelAllBookMark);
                dialogBuilder.setPositiveButton(R.string.common_button_confirm, new DeleteAllConfirmListener(this));
                dialogBuilder.setNegativeButton(R.string.common_button_cancel, new DeleteAllCancelListener(this));
                dialogBuilder.show();
                handler = true;
                break;
            default:
                break;
        }

        // Items not handled here go to the superclass.
        return handler ? true : super.onMenuItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reload when hosted by the detail page; an empty list closes it
        if (activity != null && activity instanceof BookMarkDetailActivity) {
            refresh();
        }
    }

    @Override
    public final void deleteBookMark(BookMark bookMark) {
        // The manager is opened for this call only and closed in finally when still open. refresh
        // also runs in finally, so the list reloads after a failed delete or a null bookmark.
        // Exceptions are logged and not rethrown.
        super.deleteBookMark(bookMark);
        BookMarkManager bookMarkManager = null;
        try {
            bookMarkManager = new BookMarkManager();
            bookMarkManager.open();
            if (bookMark != null) {
                String readingBookId = bookMark.getBookId();
                bookMark.getChapter();
                int chapterID = bookMark.getChapterId();
                int pageID = bookMark.getPageId();
                int lineNum = bookMark.getLineNum();
                String summary = bookMark.getSummary();
                int start = bookMark.getStart();
                // The record to remove is identified by book id, path, location, chapter id, page
                // id, line number, summary and start offset together.
                bookMarkManager.removeBookMark(readingBookId, bookMark.getPath(), bookMark.getLocation(), chapterID, pageID, lineNum, summary, start);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (bookMarkManager != null && bookMarkManager.isOpen()) {
                bookMarkManager.close();
            }

            refresh();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void deleteBookMarks(BookMark bookMark) {
        // Works like deleteBookMark, but removal is keyed only by book id and chapter index
        // instead of the full position, so it targets a chapter rather than one exact mark.
        super.deleteBookMarks(bookMark);
        BookMarkManager bookMarkManager = null;
        try {
            bookMarkManager = new BookMarkManager();
            bookMarkManager.open();
            if (bookMark != null) {
                String readingBookId = bookMark.getBookId();
                int chapterIndex = bookMark.getChapterIndex();
                bookMarkManager.removeBookMarks(readingBookId, chapterIndex);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (bookMarkManager != null && bookMarkManager.isOpen()) {
                bookMarkManager.close();
            }

            refresh();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final View getView() {
        // Returns the view inflated in onCreate; it is null until onCreate has run.
        return contentView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
