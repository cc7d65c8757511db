/*
 * Chapter-list screen for an NDB book, with static helpers that map text offsets to chapters.
 * onPanelReset opens and checks the book named in the intent and stores its chapter offsets and
 * labels in static fields shared across instances. It then either forwards to the text viewer when
 * launched from the file browser, or starts a loader thread. Chapters are listed twenty per page;
 * previous and next wrap around, and a typed page number is clamped to range. Picking a chapter
 * opens the text viewer with request code 1100, and a 1002 result moves the list to the chapter
 * holding the returned position.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.ui.DialogHelper;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.browser.iconifiedText.IconAdapter;
import com.nd.android.pandareader.browser.iconifiedText.TextIconItem;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.parser.ndb.element.Attributes;
import com.nd.android.pandareaderlib.parser.ndb.element.LayerLabel;
import com.nd.android.pandareaderlib.parser.ndb.element.LayerList;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * NDB文档文件目录阅读组件
 */
public class NdbType1Activity extends ContentActivity {

    /**
     * chapterList, chapterOffsets and bookPath are static, so they describe whichever book was
     * loaded last by any instance. isCurrentBook checks all three before the helpers rely on them.
     */
    private static LayerList chapterList = null;   

    /**
     * The start offset of each chapter. findChapterIndex relies on these ascending, and index i
     * pairs with label i in chapterList.
     */
    private static int[] chapterOffsets = null;
    
    private static String bookPath = null;
    private Attributes ndbBook;
    private NdbBookReader ndbParser = null;
    /**
     * Set when the book has no chapters, so the placeholder row is not treated as a chapter when
     * clicked.
     */
    private boolean emptyChapterList = false;
    
    /**
     * True only for a non-empty bookPath equal to filePath, with both static arrays loaded.
     */
    public static boolean isCurrentBook(String filePath) {
        boolean currentBook = bookPath != null && bookPath.length() != 0 && bookPath.equals(filePath);
        currentBook = currentBook && chapterOffsets != null && chapterList != null;
        
        return currentBook;
    }
    
    /**
     * Direction 1 gives the previous chapter's start offset and direction 2 the next. The result
     * is -1 when the static data is not loaded, no chapter matches, the chapter is already first
     * or last, or any other direction is given. Example: offsets {0,500,900} and blockOffset 600
     * give index 1; direction 1 then returns 0 and direction 2 returns 900.
     */
    public static int getAdjacentChapterOffset(long blockOffset, int direction) {
        int ret = -1;
        if (isCurrentBook(bookPath)) {
            int index = findChapterIndex(blockOffset, 0);
            if (index != -1) {
                switch (direction) {
                case 1:
                    if (index > 0) {
                        ret = chapterOffsets[index - 1];
                    }
                    break;
                case 2:
                    if (index < chapterOffsets.length - 1) {
                        ret = chapterOffsets[index + 1];
                    }
                    break;
                }
            }
        }
        
        return ret;
    }

    /**
     * Scans linearly for the last chapter starting at or before blockOffset + charOffset. Example
     * with offsets {0,500,900}: 500 gives 1 because it is an exact start; 600 stops at 900 and
     * gives 1; 950 gives the last index, 2; a total below the first start gives -1. chapterOffsets
     * must be non-null.
     */
    static int findChapterIndex(long blockOffset, int charOffset) {
        int index = -1;
        
        long totalOffset = blockOffset + charOffset;
        int i;
        for (i = 0; i < chapterOffsets.length; i++) {
            /*比章节头大，继续向后查找*/
            if (totalOffset > chapterOffsets[i]) {
                continue;
            }
            /*刚好等于的话，当前i为章节头，否则就是上一个*/
            index = totalOffset == chapterOffsets[i] ? i : i - 1;
            break;
        }
        // Reaching the end without a break means the position lies past the last chapter start, so
        // the last chapter is chosen. With an empty array this yields -1.
        index = i == chapterOffsets.length ? chapterOffsets.length - 1 : index;

        return index;
    }
    
    /**
     * Loads the static chapter data only when a different book, or none, is loaded. If
     * NdbBookReader.open returns null, the previous static state is kept.
     */
    public static void openBook(String absolutePath) {
        if (!isCurrentBook(absolutePath)) {
            NdbBookReader parser = null;
            
            if ((parser = NdbBookReader.open(absolutePath)) != null) {
                Attributes attributes = parser.getBookContent();
                chapterOffsets = attributes.getIndices();
                chapterList = attributes.getStyle();
                bookPath = absolutePath;
            }
        }
    }

    /**
     * Returns the label of the chapter containing blockOffset. It returns "" when no chapter
     * matches, when the index is beyond the label list, or when reading the label throws.
     * chapterOffsets must already be loaded.
     */
    public static String getChapterName(long blockOffset) {
        String name = "";
        
        int index = findChapterIndex(blockOffset, 0);
        if (index != -1) {
            try {
                if (index < chapterList.size()) {
                    name = ((LayerLabel)chapterList.get(index)).getText();
                }
            } catch (Exception e) {
                name = "";
                LogUtils.error(e);
            }
        }
        
        return name;
    }
    
    /**
     * Holds the intent's "from" extra. The value "FileBrowser" makes onPanelReset forward straight
     * to the text viewer, and any non-null value tags chapter-click intents as coming from
     * FileBrowser.
     */
    private String fromSource = null;
    private boolean openedFromBrowser;

    /**
     * Runs only when launched from the file browser. It reads the saved favourite position for
     * bookPath, using zeros when there is none, opens the text viewer there with request code
     * 1100, finishes this screen, and returns whether it did so.
     */
    private boolean openFromFileBrowser() {
        boolean started = false;
        
        if (fromSource != null && fromSource.equals("FileBrowser")) {
            FavoriteStore store = new FavoriteStore();

            store.open();       
            long location = 0;
            int sectOffset = 0;
            int actualOffset = 0;
            FavoriteItem item = store.findByPath(bookPath);
            if (item != null) {
                location =  item.getLocation();
                sectOffset = item.getSectOffset();
                actualOffset = item.getActualOffset();
            }
            store.close();
            Intent intent = new Intent(this, TextViewerActivity.class);
            intent.putExtra("from", "FileBrowser");
            intent.putExtra("absolutePath", bookPath);
            intent.putExtra("location", location);
            intent.putExtra("sectOffset", sectOffset);
            intent.putExtra("actualOffset", actualOffset);
            startActivityForResult(intent, 1100);
            this.finish();
            started = true;
            
        }

        return started;
    }
    
    /**
     * Rows per list page; more chapters than this makes the paging bar appear.
     */
    private final static int PAGE_SIZE = 20;
    private int chapterCount = 0;
    private int currentPage = 1;  /*页编号从1开始的  */
    /**
     * selectedIndex is the row to highlight on targetPage. loadPageItems applies it only while
     * currentPage equals targetPage, so paging away and back restores the highlight.
     */
    private int selectedIndex = -1;
    private int targetPage = -1;

    private IconAdapter chapterAdapter = null;
    
    /**
     * Builds the rows for currentPage from ndbBook's labels. The start index (currentPage-1)*20 is
     * incremented before each read, so the rows cover labels start..start+19 and stop at
     * chapterCount. Example: with 45 chapters, page 3 starts at 40 and shows labels 40..44 as five
     * rows. An empty book gets one placeholder row and sets emptyChapterList. Each call installs a
     * fresh adapter and posts a refresh message 300 ms later.
     */
    private void loadPageItems() {
        LayerList ndbBookLayers = ndbBook.getStyle();
        chapterCount = ndbBookLayers.size();
        
        List<TextIconItem> list = new ArrayList<TextIconItem>();
        int index = (currentPage - 1) * PAGE_SIZE;
        if (!ndbBookLayers.isEmpty()) {
            for (int i = 0; i < PAGE_SIZE; i++) {
                index++;
                if (index > chapterCount) {
                    break;
                }
                String name = ((LayerLabel)ndbBookLayers.get(index - 1)).getText();
                list.add(new TextIconItem(name, null));
            }
        } else {
            emptyChapterList = true;
            list.add(new TextIconItem(getString(R.string.no_chapter), null));
        }
        
        chapterAdapter = new IconAdapter(this);
        
        chapterAdapter.setItems(list);
        contentList.setAdapter(chapterAdapter);
        
        if (currentPage == targetPage) {
            chapterAdapter.setSelectedIndex(selectedIndex);
        }
    
        refreshHandler.sendEmptyMessageDelayed(0, 300);

    }

    /**
     * Receives the delayed message 0 that loadPageItems posts.
     */
    private Handler refreshHandler = new RefreshHandler(this);

    Handler chapterHandler = new ChapterPageHandler(NdbType1Activity.this);
    
    /**
     * The argument is a chapter index, as onActivityResult passes it. It becomes page offset/20+1
     * and row offset%20; for example, chapter 45 goes to page 3, row 5. Without a loaded book the
     * screen just finishes. Otherwise the list scrolls to that row, and tab 0 and status 0 are
     * set.
     */
    final void seekToOffset(int offset) {
        if (ndbBook == null) {
            finish();
        }else {
            targetPage = offset / PAGE_SIZE + 1;
            currentPage = targetPage;
            selectedIndex = offset % PAGE_SIZE;
            updatePageButtons(currentPage);
            loadPageItems();
            if (currentPage == targetPage) {
                
                contentList.setSelection(selectedIndex);
                contentList.requestFocus();
            }
            
            showTab(0);
            setStatus(0);
        }
    
    }


    /**
     * Hides the paging bar when there are at most 20 chapters. Otherwise it shows the bar with the
     * page count rounded up: 40 chapters give 2 pages, 45 give 3.
     */
    private void updatePageButtons(int currentPage) {  
        if (ndbBook.getStyle().size() <= PAGE_SIZE) {
            // 无分页栏，章节目录不超过20条
            floorLayout.setVisibility(View.GONE);
        } else if (ndbBook.getStyle().size() % PAGE_SIZE==0) {
            floorLayout.setVisibility(View.VISIBLE);
            updatePageIndicator(currentPage, ndbBook.getStyle().size() / PAGE_SIZE);
        }else {
            floorLayout.setVisibility(View.VISIBLE);
            updatePageIndicator(currentPage, ndbBook.getStyle().size() / PAGE_SIZE + 1);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        // onCreate only delegates to onPanelReset, which does all the loading.
        onPanelReset();
    }

    @Override
    protected final void initViews() {
        super.initViews();        
    }

    @Override
    protected final void onPrevPageClick(View v) {
        super.onPrevPageClick(v);
        
        // From page 1, previous wraps to the last page, which is the chapter count divided by 20
        // and rounded up.
        if (currentPage > 1) {
            currentPage--;
        }
        else {
            //显示最后一页
            if (ndbBook.getStyle().size() % PAGE_SIZE == 0) {
                currentPage = ndbBook.getStyle().size() / PAGE_SIZE;
            }else {
                currentPage = ndbBook.getStyle().size() / PAGE_SIZE + 1;
            }
        }
        
        updatePageButtons(currentPage);
        loadPageItems();
    
    }

    @Override
    protected final void onNextPageClick(View v) {
        super.onNextPageClick(v);
        
        // Next advances while chapters remain past this page. With 45 chapters, page 2 (40 < 45)
        // goes to 3, and page 3 (60 ≥ 45) wraps to 1.
        if (currentPage * PAGE_SIZE < ndbBook.getStyle().size()) {
            currentPage++;
            
            updatePageButtons(currentPage);
            loadPageItems();
        }
        else {
            //回到目录第一页        
            currentPage = 1;
            updatePageButtons(currentPage);
            loadPageItems();
        }
    
    }
    
    @Override
    protected final boolean handleBackKey() {
        return super.handleBackKey();
    }

    /**
     * Back always closes this screen after the superclass handling.
     */
    @Override
    protected final void onBackClicked() {
        super.onBackClicked();
        finish();
    }

    @Override
    protected final void onListItemClick(AdapterView parent, View view,
            int position, long id) {
        super.onListItemClick(parent, view, position, id);
       
        /** 将点击到的index设置为选中 */
        chapterAdapter.setSelectedIndex(position);
        chapterAdapter.notifyDataSetChanged();
        
        
        // The placeholder row of an empty book is not a chapter, so clicking it only highlights
        // it.
        if (!emptyChapterList) {
        	
        	ActivityStack.getInstance();
        	// The activity found with ActivityFinishCallback is finished before the viewer starts,
        	// but only when ReaderUtils.isNotExcludedActivity accepts it.
        	BaseActivity activity = ActivityStack.findMatchingActivity(new ActivityFinishCallback(this));
        	if(ReaderUtils.isNotExcludedActivity(activity)){
        		activity.finish();
        	}
        	
            // The row position maps back to a global chapter index; for example, page 3, row 4
            // gives 44. That chapter's start offset becomes the viewer's location, with section
            // offset 0.
            int chapterIndex = (currentPage * PAGE_SIZE - PAGE_SIZE) + position;
            long offset = ndbBook.getIndices()[chapterIndex];

            Intent intent = new Intent(this, TextViewerActivity.class);
            intent.putExtra("absolutePath", bookPath);
            intent.putExtra("location", offset);
            intent.putExtra("sectOffset", 0);
            if (fromSource != null) {
                intent.putExtra("from", "FileBrowser");
            } else {
                intent.putExtra("from", "chapterlist");
            }
            this.startActivityForResult(intent, 1100);
        }
        
    }

    @Override
    protected final void onListLongClick() {
    }

    @Override
    protected final void onJumpTo(String page) {
        super.onJumpTo(page);
        
        if (!page.equals("")) {
            int pageCount = ndbBook.getStyle().size() / PAGE_SIZE + 1;
            int original = currentPage;
            int current = 1;
            
            try {
                current = Integer.parseInt(page);
            } catch (NumberFormatException e) {
                LogUtils.debug(e);
                current = pageCount;
            }

            if (current <= 0) {
                current = 1;
            }
            else if (current >= pageCount) {   
                if (ndbBook.getStyle().size() % PAGE_SIZE == 0) {
                    current = ndbBook.getStyle().size() / PAGE_SIZE;
                }else {
                    current = ndbBook.getStyle().size() / PAGE_SIZE + 1;
                }
            }         
            
            if (current <= 0) {
                current = 1;
            }  
            
            if (current >= (ndbBook.getStyle().size() / PAGE_SIZE + 1)) {
                if (ndbBook.getStyle().size() % PAGE_SIZE == 0) {
                    current = ndbBook.getStyle().size() / PAGE_SIZE;
                }else {
                    current = ndbBook.getStyle().size() / PAGE_SIZE + 1;
                }
            }       
          
            if (current != currentPage) {
                currentPage = current;
                updatePageButtons(currentPage);
                loadPageItems();
            }
            
        }
        
        
    }

    @Override
    protected final void onPanelReset() {
        super.onPanelReset();  
        // bookPath is static, so assigning it here also retargets the static helpers used by other
        // screens.
        fromSource = getIntent().getStringExtra("from");        
        bookPath = getIntent().getStringExtra("ndbtype1filepath");
        
        boolean opened = false;
        ndbParser = NdbBookReader.open(bookPath);
        // A null reader, or one whose isCached() is false, ends the screen with an alert naming
        // the path. A book not bound to this device only shows an alert and leaves ndbBook null.
        if ((ndbParser == null) || (!ndbParser.isCached())) {
            finish();
            DialogHelper.showTitledAlert(this, getString(R.string.can_not_open_ndb), bookPath);
        }
        else {
            if (!ndbParser.isBoundToDevice(this)) {
                DialogHelper.showAlert(this, getString(R.string.ndb_not_authorized));
            }
            else {
                ndbBook = ndbParser.getBookContent();
                // The static offsets and labels are refreshed here too, so getChapterName and
                // getAdjacentChapterOffset follow this book.
                chapterOffsets = ndbBook.getIndices();
                chapterList = ndbBook.getStyle();
                opened = true;
            }
        }
        
        if (opened) {     
            // When opened from the file browser this screen has already finished; otherwise a
            // BookLoadThread is started to fill the list.
            openedFromBrowser  = openFromFileBrowser();
            if(!openedFromBrowser){
                (new BookLoadThread(this)).start();
            }          
        }
        
    }

    @Override
    protected final void onContentResume() {
        super.onContentResume();
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSkinChanged(boolean isDayTheme) {

        super.onSkinChanged(isDayTheme);
    }
    
    @Override
    protected final Bundle getBookmarkArgs() {
    	// Always type 1, filled from the intent's extras; chapterIndex defaults to -1 when absent.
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
    public ActivityType getActivityType() {
        return ActivityType.ndbtype1;
    }
    
    @Override
    protected final Bundle getNoteArgs() {
        Bundle args = new Bundle();
        String bookName = getIntent().getStringExtra("filepath");
        String bookID = getIntent().getStringExtra("markBookId");
        String url = getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        String chapterName = getIntent().getStringExtra("chapterName");
        
        // A non-empty filepath extra yields the same args as getBookmarkArgs. Otherwise the type
        // is 0 and bookName comes from the booknoteids extra.
        if(!TextUtils.isEmpty(bookName))
        {
            args.putInt("type", 1);
            args.putString("bookName", bookName);
            args.putString("bookID", bookID);
            args.putString("url", url);
            args.putInt("chapterIndex", chapterIndex);
            args.putString("chapterName", chapterName);
        }else {
            args.putInt("type", 0);
            args.putString("bookName", getIntent().getStringExtra("booknoteids"));
        }
        return args;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 1100, the text viewer, is handled here. Result 1002 carries a position that
        // findChapterIndex(totalOffset, offset) turns into a chapter index for seekToOffset. Any
        // other result closes this screen as well.
        if (requestCode == 1100) {
            if (resultCode == 1002) {
                long totalOffset = intent.getLongExtra("totalOffset", 0);
                int offset = intent.getIntExtra("offset", 0);
                int chapterIndex = findChapterIndex(totalOffset, offset);
                seekToOffset(chapterIndex);
            } else  {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
