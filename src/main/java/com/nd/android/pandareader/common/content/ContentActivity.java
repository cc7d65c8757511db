/*
 * Base screen for a book's chapter list, with bookmark and note panels built on first use and
 * stacked in one frame. onCreate inflates the layout and wires the top bar and both tab rows to
 * ContentClickListener. It then runs initViews, which binds the list, the empty and loading views,
 * and the paging controls. Tab clicks go to showTab (three tabs) or showContentTab (two tabs),
 * which show the chosen view and hide the others. Lifecycle, key and menu callbacks are forwarded
 * to whichever panel is shown, while the empty protected hooks are left for subclasses to fill in.
 */
package com.nd.android.pandareader.common.content;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.SuperViewerActivity;
import com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.favorite.BookMarkListFragment;
import com.nd.android.pandareader.favorite.BookNoteEditFragment;
import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.page.PageFactory;
import com.nd.android.pandareader.skin.ContentEvent;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

public class ContentActivity extends SuperViewerActivity {
	/**
	 * The click, item, scroll and page listeners each keep a reference to this activity and
	 * forward events to its hooks; field initialisation creates them before onCreate attaches
	 * them.
	 */
	private View.OnClickListener clickListener = new ContentClickListener(this);
	// 内容
	protected View contentLayout;
	public TextView captionView;
	// 内容 - 章节
	public ListView contentList;
	private FrameLayout contentFrame;

	// 内容 - 翻页
	public TextView jumpText;// 跳转
	public Button prevPageButton;// 上一页
	public Button nextPageButton;// 下一页
	public View floorLayout;

	protected TextView noneText;

	protected View hasContentLayout;
	protected View noneLayout;
	public ProgressBar loadingBar;

	/**
	 * Stays null until the bookmark tab is first chosen; after that the same panel is only shown
	 * or hidden.
	 */
	private PageController bookmarkPanel;

	// 笔记
	private PageController notePanel;

	private AdapterView.OnItemClickListener itemClickListener = new ContentItemClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ContentItemLongClickListener(this);
	private AbsListView.OnScrollListener scrollListener = new ContentScrollListener(this);
	/**
	 * Set from the show_Content_Menu intent extra in onCreate; when true, the root view starts
	 * INVISIBLE.
	 */
	public boolean showContentMenu;
	private View.OnClickListener pageButtonListener = new PageButtonListener(this);
	protected Button jumpButton;// 跳转
	protected ImageView noneImage;// 暂无内容提示图

	/**
	 * Returns the short prev_sort_page or next_sort_page text only when there are more than 999
	 * pages and the screen is at most 480 wide. For example, 1200 pages on a 480-wide screen gives
	 * the short text, while 999 pages or a 720-wide screen keeps strID. Any strID other than
	 * prev_page gets the short next text.
	 */
	private String getPageLabel(int strID, int pageCount) {
		boolean isModify = pageCount>999 ? true:false;//总页数大于999才进行处理
		boolean isFP = false;
		if(isModify && PageSize.getInstance().width<=480){//宽度不大于480时使用另一组文字
			isFP = true;
		}
		if(isModify && isFP){
			if(strID==R.string.prev_page){
				return getString(R.string.prev_sort_page);	
			}else{
				return getString(R.string.next_sort_page);
			}
		}
		return getString(strID);
	}
	
	/**
	 * Needs setContentView to have run, since it searches inside layout_content. The empty and
	 * content views start GONE and the loading bar INVISIBLE, so that setStatus decides what
	 * appears.
	 */
	protected void initViews() {
		this.contentLayout = findViewById(R.id.layout_content);

		// 暂无内容提示
		this.noneLayout = contentLayout.findViewById(R.id.layout_none);
		noneLayout.setVisibility(View.GONE);
		this.noneImage = (ImageView) contentLayout.findViewById(R.id.image);
		noneImage.setImageResource(R.drawable.content_none);
		this.noneText = (TextView) contentLayout.findViewById(R.id.text);
		noneText.setText(R.string.content_none);
		this.loadingBar = (ProgressBar) contentLayout.findViewById(R.id.bar);
		loadingBar.setVisibility(View.INVISIBLE);
		this.captionView = (TextView) contentLayout.findViewById(R.id.caption);
		// 有内容
		this.hasContentLayout = contentLayout.findViewById(R.id.layout_has);
		hasContentLayout.setVisibility(View.GONE);
		// 内容 - 列表
		this.contentList = (ListView) contentLayout
				.findViewById(R.id.listView);
		// The transparent selector, background and cache colour hint, plus a blank zero-height
		// divider, leave only the rows drawn over whatever lies behind the list.
		contentList.setDrawSelectorOnTop(false);
		contentList.setScrollingCacheEnabled(false);
		contentList.setSelector(getResources().getDrawable(
				R.color.transparent));
		contentList.setBackgroundResource(R.color.transparent);
		contentList.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		contentList.setFadingEdgeLength(0);
		contentList.setSelector(R.color.transparent);
		contentList.setDivider(getResources().getDrawable(R.drawable.blank));
		contentList.setDividerHeight(0);

		this.contentList.setOnItemClickListener(itemClickListener);
		this.contentList.setOnItemLongClickListener(itemLongClickListener);
		this.contentList.setOnScrollListener(scrollListener);

		// 内容 - 浮层
		this.floorLayout = contentLayout.findViewById(R.id.layout_floor);
		// 上一页
		this.prevPageButton = (Button) contentLayout
				.findViewById(R.id.btn_page_pre);
		// One PageButtonListener serves the previous, next, page text and jump views, telling them
		// apart by view id.
		this.prevPageButton.setOnClickListener(pageButtonListener);
		// 下一页
		this.nextPageButton = (Button) contentLayout
				.findViewById(R.id.btn_page_next);
		this.nextPageButton.setOnClickListener(pageButtonListener);
		// 跳转
		this.jumpText = (TextView) contentLayout.findViewById(R.id.text_jump);
		this.jumpText.setOnClickListener(pageButtonListener);

		// 跳转页数的按钮
		this.jumpButton = (Button) contentLayout.findViewById(R.id.btn_jump);
		this.jumpButton.setOnClickListener(pageButtonListener);

	}

	/**
	 * Called first by showTab and showContentTab with the chosen index; empty here, like the other
	 * empty protected methods, so that subclasses can override it.
	 */
	protected void onTabSelected(int index) {

	}

	/**
	 * Shows the page as current/total, for example 3/10. On page 1 or below, the previous button
	 * shows contents_last_page instead; on page pageCount or beyond, the next button shows
	 * contents_first_page. With a single page, both of these labels apply.
	 */
	public final void updatePageIndicator(int curentPageIndex, int pageCount) {
		this.jumpText.setText(String.valueOf(curentPageIndex) + "/"
				+ String.valueOf(pageCount));
		if (curentPageIndex <= 1) {
			this.prevPageButton.setText(getString(R.string.contents_last_page));
		} else {
			this.prevPageButton.setText(getPageLabel(R.string.prev_page, pageCount));
		}
		if (curentPageIndex >= pageCount) {
			this.nextPageButton
					.setText(getString(R.string.contents_first_page));
		} else {
			this.nextPageButton.setText(getPageLabel(R.string.next_page, pageCount));
		}
	}

	protected void onPrevPageClick(View v) {

	}

	protected void onListScrollStateChanged(AbsListView view, int scrollState) {

	}

	protected void onListItemClick(AdapterView parent, View view, int position,
			long id) {

	}

	protected void onJumpTo(String content) {
	}

	protected void onPanelReset() {

	}

	/**
	 * Handles the first tab row: 0 shows the chapter list, 1 the bookmark panel and 2 the note
	 * panel. All three tab texts are deselected first, and the views of the other tabs are hidden.
	 * Any other index still calls onTabSelected and clears the selection, but shows nothing.
	 */
	public final void showTab(int position) {
		onTabSelected(position);
		// 设置顶部Tab的选中状态
		TextView contentTab = (TextView) findViewById(R.id.content_1);
		if (contentTab != null) {
			contentTab.setSelected(false);
		}
		TextView bookmarkTab = (TextView) findViewById(R.id.bookmark_1);
		if (bookmarkTab != null) {
			bookmarkTab.setSelected(false);
		}
		TextView booknoteTab = (TextView) findViewById(R.id.booknote_1);
		if (booknoteTab != null) {
			booknoteTab.setSelected(false);
		}

		switch (position) {
		case 0:
			// “章节”内容
			contentTab = (TextView) findViewById(R.id.content_1);
			if (contentTab != null) {
				contentTab.setSelected(true);
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.VISIBLE);
			}
			if (bookmarkPanel != null) {
				bookmarkPanel.hideView();
			}
			if (notePanel != null) {
				notePanel.hideView();
			}
			TextView textView1 = (TextView) findViewById(R.id.right_view);

			textView1.setVisibility(View.GONE);
			break;
		case 1:
			// “书签”内容
			bookmarkTab = (TextView) findViewById(R.id.bookmark_1);
			if (bookmarkTab != null) {
				bookmarkTab.setSelected(true);
			}
			// The panel's view is added to contentFrame, filling it, only when the panel is built.
			// Later visits call onStart and showView on the existing panel instead of adding
			// another view.
			if (bookmarkPanel == null) {
				bookmarkPanel = PageFactory.create(BookMarkListFragment.class,
						this, getBookmarkArgs());
				// When the factory returns null, the field stays null and the next selection tries
				// again.
				if (bookmarkPanel != null && bookmarkPanel.getContentView() != null && contentFrame != null) {
					FrameLayout.LayoutParams bgViewParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					contentFrame.addView(bookmarkPanel.getContentView(), bgViewParams);
					bookmarkPanel.showView();
				}
			} else {
				bookmarkPanel.onStart();
				bookmarkPanel.showView();
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.GONE);
			}
			if (notePanel != null) {
				notePanel.hideView();
			}

			break;
		case 2:
			// “笔记”内容
			booknoteTab = (TextView) findViewById(R.id.booknote_1);
			if (booknoteTab != null) {
				booknoteTab.setSelected(true);
			}

			// Built the same way as the bookmark panel, but from BookNoteEditFragment with
			// getNoteArgs.
			if (notePanel == null) {
				notePanel = PageFactory.create(BookNoteEditFragment.class,
						this, getNoteArgs());
				if (notePanel != null && notePanel.getContentView() != null && contentFrame != null) {
					FrameLayout.LayoutParams bgViewParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					contentFrame.addView(notePanel.getContentView(), bgViewParams);
					notePanel.showView();
				}
			} else {
				notePanel.onStart();
				notePanel.showView();
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.GONE);
			}
			if (bookmarkPanel != null) {
				bookmarkPanel.hideView();
			}

			break;
		}
	}

	protected void onNextPageClick(View v) {

	}

	/**
	 * Picks the visible tab row. 1 shows layout_tab_1 along with the chapter list; 0 and 2 show
	 * layout_tab_2, where 0 hides the chapter list and 2 shows it. Other values change nothing.
	 */
	protected final void setTabLayout(int position) {
		switch (position) {
		case 0:
			View tabLayout1 = findViewById(R.id.layout_tab_1);
			if (tabLayout1 != null) {
				tabLayout1.setVisibility(View.GONE);
			}
			View tabLayout2 = findViewById(R.id.layout_tab_2);
			if (tabLayout2 != null) {
				tabLayout2.setVisibility(View.VISIBLE);
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.GONE);
			}
			break;
		case 1:
			tabLayout1 = findViewById(R.id.layout_tab_1);
			if (tabLayout1 != null) {
				tabLayout1.setVisibility(View.VISIBLE);
			}
			tabLayout2 = findViewById(R.id.layout_tab_2);
			if (tabLayout2 != null) {
				tabLayout2.setVisibility(View.GONE);
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			tabLayout1 = findViewById(R.id.layout_tab_1);
			if (tabLayout1 != null) {
				tabLayout1.setVisibility(View.GONE);
			}
			tabLayout2 = findViewById(R.id.layout_tab_2);
			if (tabLayout2 != null) {
				tabLayout2.setVisibility(View.VISIBLE);
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Reports whether the back key was consumed; returning false here lets onKeyDown pass the key
	 * on to the superclass.
	 */
	protected boolean handleBackKey() {
		return false;
	}

	protected void onBackClicked() {

	}

	/**
	 * Two-tab variant for the second tab row: 0 shows the chapter list and 1 the bookmark panel,
	 * built lazily as in showTab. notePanel is not touched here.
	 */
	protected final void showContentTab(int position) {
		onTabSelected(position);
		// 设置内容顶部Tab的选中状态
		TextView contentTab = (TextView) findViewById(R.id.content_2);
		if (contentTab != null) {
			contentTab.setSelected(false);
		}
		TextView bookmarkTab = (TextView) findViewById(R.id.bookmark_2);
		if (bookmarkTab != null) {
			bookmarkTab.setSelected(false);
		}
		switch (position) {
		case 0:
			// “章节”内容
			contentTab = (TextView) findViewById(R.id.content_2);
			if (contentTab != null) {
				contentTab.setSelected(true);
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.VISIBLE);
			}
			if ((bookmarkPanel != null)) {
				bookmarkPanel.hideView();

			}
			TextView textView1 = (TextView) findViewById(R.id.right_view);
			textView1.setVisibility(View.GONE);

			break;
		case 1:
			// “书签”内容
			bookmarkTab = (TextView) findViewById(R.id.bookmark_2);
			if (bookmarkTab != null) {
				bookmarkTab.setSelected(true);
			}
			if (bookmarkPanel == null) {
				bookmarkPanel = PageFactory.create(BookMarkListFragment.class,
						this, getBookmarkArgs());
				if (bookmarkPanel != null && bookmarkPanel.getContentView() != null && contentFrame != null) {
					FrameLayout.LayoutParams bgViewParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					contentFrame.addView(bookmarkPanel.getContentView(), bgViewParams);
					bookmarkPanel.showView();
				}
			} else {
				bookmarkPanel.onStart();
				bookmarkPanel.showView();
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.GONE);
			}

			break;
		}
	}

	protected void onListLongClick() {

	}

	/**
	 * Sets one of three states. 0 shows the content, 1 the empty notice with content_none, and 2
	 * the notice with the chapter-splitting text and a loading bar reset to 0. Each case resets
	 * what the other cases change, so the states can follow in any order; other values change
	 * nothing.
	 */
	public final void setStatus(int status) {
		switch (status) {
		case 0:
			if (hasContentLayout != null) {
				hasContentLayout.setVisibility(View.VISIBLE);
			}
			if (noneLayout != null) {
				noneLayout.setVisibility(View.GONE);
			}
			if (noneText != null) {
				noneText.setText(R.string.content_none);
			}
			if (loadingBar != null) {
				loadingBar.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			if (hasContentLayout != null) {
				hasContentLayout.setVisibility(View.GONE);
			}
			if (noneLayout != null) {
				noneLayout.setVisibility(View.VISIBLE);
			}
			if (noneText != null) {
				noneText.setText(R.string.content_none);
			}
			if (loadingBar != null) {
				loadingBar.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			if (hasContentLayout != null) {
				hasContentLayout.setVisibility(View.GONE);
			}
			if (noneLayout != null) {
				noneLayout.setVisibility(View.VISIBLE);
			}
			if (noneText != null) {
				noneText.setText(R.string.label_wait_for_chapter_split);
			}
			if (loadingBar != null) {
				loadingBar.setProgress(0);
				loadingBar.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	protected void onContentResume() {

	}

	/**
	 * After the activity is asked to finish, pauses only the panels whose view is shown.
	 */
	@Override
	public void finish() {

		super.finish();

		if (bookmarkPanel != null && bookmarkPanel.isViewShown()) {
			bookmarkPanel.onPause();
		}

		if (notePanel != null && notePanel.isViewShown()) {
			notePanel.onPause();
		}
	}

	/**
	 * Arguments handed to PageFactory when the bookmark panel is first built; by default the
	 * launching intent's extras, which can be null.
	 */
	protected Bundle getBookmarkArgs() {
		return this.getIntent().getExtras();
	}

	protected Bundle getNoteArgs() {
		return this.getIntent().getExtras();
	}

	/**
	 * Both GONE and INVISIBLE count as not visible.
	 */
	public final boolean isContentVisible() {
		return (contentLayout != null)
				&& (contentLayout.getVisibility() == View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.showContentMenu = getIntent().getBooleanExtra("show_Content_Menu",
				false);

		// Must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = View.inflate(this, R.layout.layout_content, null);
		rootView.setVisibility((showContentMenu) ? View.INVISIBLE
				: View.VISIBLE);

		this.setContentView(rootView);

		// 顶部操作条
		TextView textView = (TextView) findViewById(R.id.right_view);
		textView.setBackgroundResource(R.drawable.shelf_menu_selector);
		textView.setText("");
		textView.setOnClickListener(clickListener);
		textView.setVisibility(View.GONE);

		textView = (TextView) findViewById(R.id.common_back);
		textView.setText("");
		textView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		textView.setOnClickListener(clickListener);

		// Tab - 1
		// “章节”
		textView = (TextView) findViewById(R.id.content_1);
		textView.setOnClickListener(clickListener);
		// “书签”
		textView = (TextView) findViewById(R.id.bookmark_1);
		textView.setOnClickListener(clickListener);
		// “笔记”
		textView = (TextView) findViewById(R.id.booknote_1);
		textView.setOnClickListener(clickListener);

		// Tab - 2
		// “章节”
		textView = (TextView) findViewById(R.id.content_2);
		textView.setOnClickListener(clickListener);
		// “书签”
		textView = (TextView) findViewById(R.id.bookmark_2);
		textView.setOnClickListener(clickListener);

		// Has to be found before any tab switch, because the panels are added into this frame.
		contentFrame = (FrameLayout) findViewById(R.id.frame);

		// 初始化内容
		this.initViews();
		// 添加换肤监听器
		SkinManager.getInstance().addListener(ContentEvent.class, this);
	}

	/**
	 * Only panels whose view is shown at this moment get onDestroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bookmarkPanel != null && bookmarkPanel.isViewShown()) {
			bookmarkPanel.onDestroy();
		}

		if (notePanel != null && notePanel.isViewShown()) {
			notePanel.onDestroy();
		}
	}

	/**
	 * The menu key is consumed when this is not a ChapterIdentify and the chapter layout is
	 * visible. Because of the short-circuit, super.onKeyDown runs only when the key was not
	 * already consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnResult = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			returnResult = handleBackKey();
			break;
		case KeyEvent.KEYCODE_MENU:
			returnResult = !(this instanceof ChapterIdentify)
					&& (contentLayout != null)
					&& (contentLayout.getVisibility() == View.VISIBLE);
			break;
		}

		if ((returnResult) || (super.onKeyDown(keyCode, event))) {
			return true;
		}
		return false;
	}

	/**
	 * The shown note panel takes precedence over the bookmark panel; the result is always the
	 * superclass's, whatever the panel does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (notePanel != null && notePanel.isViewShown()) {
			notePanel.onOptionsItemSelected(item);
		} else if (bookmarkPanel != null && bookmarkPanel.isViewShown()) {
			bookmarkPanel.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops only panels whose view is shown; reselecting a tab later calls onStart again.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (bookmarkPanel != null && bookmarkPanel.isViewShown()) {
			bookmarkPanel.onStop();
		}

		if (notePanel != null && notePanel.isViewShown()) {
			notePanel.onStop();
		}
	}

	/**
	 * The menu is cleared on every preparation, then filled by the shown panel, note panel first.
	 * A true result from the panel is returned directly, so with the chapter list showing the menu
	 * stays empty unless the superclass adds items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		boolean bl = false;
		if (notePanel != null && notePanel.isViewShown()) {
			bl = notePanel.onCreateOptionsMenu(menu);
		} else if (bookmarkPanel != null && bookmarkPanel.isViewShown()) {
			bl = bookmarkPanel.onCreateOptionsMenu(menu);
		}
		if (bl)
			return true;
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Resumes just one part, checked in order: the chapter view through onContentResume, then the
	 * shown bookmark panel, then the shown note panel.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if ((contentLayout != null)
				&& (contentLayout.getVisibility() == View.VISIBLE)) {
			onContentResume();
		} else if (bookmarkPanel != null && bookmarkPanel.isViewShown()) {
			bookmarkPanel.onResume();
		} else if (notePanel != null && notePanel.isViewShown()) {
			notePanel.onResume();
		}

	}

	@Override
	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if ((this.bookmarkPanel != null) && (this.bookmarkPanel.isViewShown())) {
		}
		if ((this.notePanel != null) && (this.notePanel.isViewShown())) {
		}
	}
}
