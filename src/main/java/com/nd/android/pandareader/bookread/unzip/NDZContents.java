/*
 * Chapter list screen for an NDZ book, showing 20 chapters per page using ContentActivity's list,
 * pager and jump box. onCreate reads the chapter list and count from the intent, and onPanelReset
 * queues a message through RefreshThread so ContentsHandler fills the list on the main thread.
 * currentPage, selectedPage and selectedIndex are shared with ContentsHandler and drive
 * refreshList and updatePager. Tapping a row hands that chapter to ChapterLoader, and the static
 * active flag tracks whether the screen is open.
 */
package com.nd.android.pandareader.bookread.unzip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.browser.iconifiedText.IconAdapter;
import com.nd.android.pandareader.browser.iconifiedText.TextIconItem;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

public class NDZContents extends ContentActivity {
    /**
     * Set in onCreate and cleared in finish; ChapterLoader skips chapter-list requests, and
     * finishAllIfRunning acts only, while it is true.
     */
    public static boolean active = false;

    /**
     * Packs the book path (as both absolutePath and filepath), the chapter list and every
     * BookInfoParser field into extras. onCreate reads back only the path, the list and
     * totalChapters.
     */
    public static void launch(Activity lastActivity, String fileName, BookInfoParser bookInfo, ArrayList chapCodes,
            String fromWhere) {
        Intent intent = new Intent(lastActivity, NDZContents.class);
        Bundle bundle = new Bundle();
        bundle.putString("absolutePath", fileName);
        bundle.putString("filepath", fileName);
        bundle.putStringArrayList("chaptersList", chapCodes);
        bundle.putString("bookName", bookInfo.getBookName());
        bundle.putString("author", bookInfo.getAuthor());
        bundle.putString("bookID", bookInfo.getBookId());
        bundle.putInt("totalChapters", bookInfo.getTotalChapters());
        bundle.putString("updateDate", bookInfo.getUpdateDate());
        bundle.putString("updateTime", bookInfo.getUpdateTime());
        bundle.putString("summary", bookInfo.getSummary());
        bundle.putString("read", fromWhere);
        intent.putExtras(bundle);
        lastActivity.startActivity(intent);
    }

    public static void finishAllIfRunning() {
        if (active) {
            ActivityStack.getInstance();
            BaseActivity previous = ActivityStack.findMatchingActivity(new ChapterActivityFilter());
            // The found activity is finished only when ReaderUtils.isNotExcludedActivity accepts
            // it.
            if (ReaderUtils.isNotExcludedActivity(previous)) {
                previous.finish();
            }
        }
    }

    /**
     * Full chapter name list shared with ContentsHandler; totalChapters arrives separately from
     * the intent and bounds refreshList.
     */
    ArrayList chapters = null;

    int totalChapters = 0;

    private IconAdapter adapter = null;

    /**
     * currentPage is 1-based; selectedPage and selectedIndex stay -1 until ContentsHandler finds
     * the last-read chapter.
     */
    int currentPage = 1;

    View selectedView = null;

    String absolutePath = null;

    int selectedIndex = -1;

    int selectedPage = -1;

    Handler updateHandler = new ContentsHandler(this);

    private AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectedListener(this);

    /**
     * Page count is totalChapters divided by 20, rounded up: 45 gives 3 pages and 40 gives 2.
     */
    final void updatePager(int currentPage) {
        if (totalChapters % 20 == 0) {
            updatePageIndicator(currentPage, totalChapters / 20);
        } else {
            updatePageIndicator(currentPage, totalChapters / 20 + 1);
        }
    }

    // Lets ContentsHandler reach the inherited protected panel methods.
    final void showListTab() {
        showTab(0);
    }

    final void resetStatus() {
        setStatus(0);
    }

    /**
     * Rebuilds the adapter for the current page. startIndex is raised before use, which makes it a
     * 1-based chapter number: on page 3 of 45 chapters it runs from 41 to 45, stops at 46, and
     * adds five rows. The highlight is applied only on the page holding the last-read chapter.
     */
    final void refreshList() {
        adapter = new IconAdapter(this);
        int startIndex = (currentPage - 1) * 20;
        for (int count = 0; count < 20; count++) {
            startIndex++;
            if (startIndex > totalChapters) {
                break;
            }

            String chapter = (String) chapters.get(startIndex - 1);
            // The shown text drops four characters from each end of the stored name; a name under
            // 8 characters throws.
            TextIconItem item = new TextIconItem(chapter.substring(4, chapter.length() - 4), null);
            adapter.addItem(item);
        }
        contentList.setAdapter(adapter);
        if (currentPage == selectedPage) {
            adapter.setSelectedIndex(selectedIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 17174 closes this screen when the started activity returns.
        if (requestCode == 17174) {
            finish();
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
        contentList.setOnItemSelectedListener(itemSelectedListener);
        contentList.setSelected(true);
        // Uses the same rounding as updatePager, so the jump box starts at "1/3" for 45 chapters.
        if (totalChapters % 20 == 0) {
            jumpText.setText("1/" + totalChapters / 20);
        } else {
            jumpText.setText("1/" + String.valueOf(totalChapters / 20 + 1));
        }
    }

    @Override
    protected final void onBackClicked() {
        super.onBackClicked();
        finish();
    }

    @Override
    protected final void onPrevPageClick(View view) {
        super.onPrevPageClick(view);
        // Going back from page 1 wraps to the last page, counted from chapters.size().
        if (currentPage > 1) {
            currentPage--;
        } else {
            if (chapters.size() % 20 == 0) {
                currentPage = chapters.size() / 20;
            } else {
                currentPage = chapters.size() / 20 + 1;
            }
        }
        updatePager(currentPage);
        refreshList();
    }

    @Override
    protected final void onNextPageClick(View view) {
        super.onNextPageClick(view);
        // Advances while chapters remain past this page, otherwise wraps to page 1: with 45
        // chapters, page 3 (60 is at least 45) goes back to 1.
        if (currentPage * 20 < chapters.size()) {
            currentPage++;
            updatePager(currentPage);
            refreshList();
        } else {
            currentPage = 1;
            updatePager(currentPage);
            refreshList();
        }
    }

    @Override
    protected final void onListLongClick() {

    }

    @Override
    protected final void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
    }

    @Override
    protected final void onListItemClick(AdapterView parent, View view, int position, long id) {
        super.onListItemClick(parent, view, position, id);
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        // Maps the row to a 1-based chapter number: row 3 on page 2 is chapter 24, read at list
        // index 23.
        int currentChapterIndex = (currentPage - 1) * 20 + 1 + position;
        Bundle bundle = new Bundle();
        bundle.putString("absolutePath", absolutePath);
        bundle.putStringArrayList("chaptersList", chapters);
        bundle.putString("chapterName", (String) chapters.get(currentChapterIndex - 1));
        // With location 0, LoadResultHandler opens this chapter according to the extract result
        // rather than the list or the first chapter.
        bundle.putLong("location", 0);
        bundle.putInt("sectOffset", 0);
        ChapterLoader.load(this, bundle);
    }

    @Override
    protected final void onJumpTo(String inputText) {
        super.onJumpTo(inputText);
        if (!inputText.equals("")) {
            int currentPageValue = 1;
            // totalPage starts one past the full-page count, so input that is not a number jumps
            // to the last page after clamping.
            int totalPage = chapters.size() / 20 + 1;
            int currentPageBak = currentPage;
            try {
                currentPageValue = Integer.parseInt(inputText);
            } catch (NumberFormatException e) {
                LogUtils.debug(e);
                currentPageValue = totalPage;
            }

            // Clamping examples: with 40 chapters totalPage is 3 and input 5 becomes 2; with 45
            // chapters the later check turns 9 into 3. Zero or negative input becomes 1.
            if (currentPageValue <= 0) {
                currentPageValue = 1;
            } else if (currentPageValue >= totalPage) {
                if (chapters.size() % 20 == 0) {
                    currentPageValue = chapters.size() / 20;
                }
            }
            if (currentPageValue <= 0) {
                currentPageValue = 1;
            }

            if (currentPageValue >= chapters.size() / 20 + 1) {
                if (chapters.size() % 20 == 0) {
                    currentPageValue = chapters.size() / 20;
                } else {
                    currentPageValue = chapters.size() / 20 + 1;
                }
            }

            // Nothing is redrawn and the keyboard stays open when the page is unchanged.
            if (currentPageValue != currentPageBak) {
                currentPage = currentPageValue;
                updatePager(currentPage);
                refreshList();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    protected final void onPanelReset() {
        super.onPanelReset();
        // The refresh goes through a thread that posts to updateHandler, so ContentsHandler runs
        // on the main thread after the current callback returns.
        new RefreshThread(this).start();
    }

    @Override
    public void onSkinChanged(boolean dayOrNight) {
        super.onSkinChanged(dayOrNight);
    }

    @Override
    protected final boolean handleBackKey() {
        return super.handleBackKey();
    }

    @Override
    protected final void onContentResume() {
        super.onContentResume();
    }

    @Override
    protected final Bundle getBookmarkArgs() {
        // These extras (markBookId, key_primeval_url, chapterIndex, chapterName) are not put by
        // launch, so on a screen started by it they read as null and chapterIndex as -1.
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putString("bookName", getIntent().getStringExtra("filepath"));
        args.putString("bookID", getIntent().getStringExtra("markBookId"));
        args.putString("url", getIntent().getStringExtra("key_primeval_url"));
        args.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
        args.putString("chapterName", getIntent().getStringExtra("chapterName"));
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        Bundle bundle = getIntent().getExtras();
        absolutePath = bundle.getString("absolutePath");
        chapters = getIntent().getStringArrayListExtra("chaptersList");
        // totalChapters defaults to 0, which leaves refreshList with no rows.
        totalChapters = bundle.getInt("totalChapters", 0);
        onPanelReset();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        active = false;
        super.finish();
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ndz_chapter;
    }

    @Override
    protected final Bundle getNoteArgs() {
        Bundle noteArgs = new Bundle();

        String path = getIntent().getStringExtra("filepath");
        String markBookId = getIntent().getStringExtra("markBookId");
        String url = getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        String chapterName = getIntent().getStringExtra("chapterName");

        if (!TextUtils.isEmpty(path)) {
            noteArgs.putInt("type", 1);
            noteArgs.putString("bookName", path);
            noteArgs.putString("bookID", markBookId);
            noteArgs.putString("url", url);
            noteArgs.putInt("chapterIndex", chapterIndex);
            noteArgs.putString("chapterName", chapterName);
        } else {
            noteArgs.putInt("type", 0);
            noteArgs.putString("bookName", getIntent().getStringExtra("booknoteids"));
        }
        return noteArgs;
    }
}
