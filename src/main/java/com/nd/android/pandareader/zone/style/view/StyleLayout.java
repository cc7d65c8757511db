/*
 * Loads a paged style-form document from an action code or URL, shows a loading panel while the
 * request runs, and fills a StyleListView through a StyleItemAdapter when NdDataLoader calls back
 * onPulled or onError. loadPage records the target index and URL, then either lets NdActionHelper
 * take the URL or derives an action number from its act= or qt= parameter and submits it through
 * requestAction. applyResult accepts only responses whose flag matches currentIndex. It uses the
 * PageCommand sent with the request to choose one of three paths: save the screen being left into
 * the history, reset everything, or restore a saved scroll position and extras. setDataPullover
 * must be called before any load, since requestAction submits nothing without a loader.
 */
package com.nd.android.pandareader.zone.style.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.view.TouchInterceptListener;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.personal.RefreshGroup;
import com.nd.android.pandareader.zone.style.ExtendPaginationListener;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.StyleFormGroup;
import com.nd.android.pandareader.zone.style.StyleFormLoader;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdStyleFormData;

import java.util.ArrayList;

public class StyleLayout extends RefreshGroup implements PullListener {
	StyleClickListener styleClickListener;
	/**
	 * Index of the page shown before the current result; while negative, the history is used as a
	 * stack (push/pop) instead of by slot lastIndex + 1.
	 */
	private int lastIndex;
	int currentIndex;
	private String requestUrl;
	/**
	 * URL of the page on screen; while empty, captureEntry returns null and nothing is saved to
	 * the history.
	 */
	private String lastUrl;
	int refreshCount;
	NdDataLoader dataPullover;
	int topPadding;
	private String refreshUrl;
	private TouchInterceptListener interceptListener;
	/**
	 * Depth counter: each PUSH result adds one and every popPreviousEntry call subtracts one; here
	 * it is only read by describePosition.
	 */
	int layer;
	/**
	 * Starts true so the first loading panel shows its image; showContent clears it, so later
	 * panels hide the image unless showLoading is asked to hide the list.
	 */
	private boolean loadingImageVisible = true;
	/**
	 * Gates whether requestAction shows the loading panel at all; reloadWithOptions overwrites it
	 * with its first argument, so the choice persists for every later load.
	 */
	private boolean showLoading = true;
	/**
	 * Makes the modelCode 1 scan in processSpecialEntries run once per instance.
	 */
	private boolean selectionDone = false;
	boolean viewPageDamping = true;
	ColorFilter colorFilter;
	BaseNdData.ExtendPagination pagination;
	DrawableCache drawablePullover;
	ExtendedPaginationListener dataSource = new LayoutPaginationListener(
			this);
	private AbsListView.OnScrollListener scrollListener = new LayoutScrollListener(
			this);
	ExtendPaginationListener styleListener = new LayoutLoadListener(this);
	private NdStyleFormData formData;
	private RefreshGroup.OnRefreshListener refreshListener = new LayoutRefreshListener(
			this);
	StyleFormLoader styleManager = StyleFormLoader.create();
	private ViewCache history = new ViewCache();
	/**
	 * Per-page values; applyResult replaces it with a restored entry's bundle, and captureEntry
	 * stores this same object in the entry, not a copy.
	 */
	private Bundle extras = new Bundle();
	private StyleFormCallback styleUpdateListener;
	FormViewPool styleViewBuilder;
	/**
	 * Value 1 turns on the one-time scan in processSpecialEntries; any other value skips it.
	 */
	int modelCode = 0;
	FrameLayout footerContainer;
	FrameLayout.LayoutParams footerParams;
	View footerView;
	private StyleItemAdapter adapter;
	StyleListView listView;
	private View errorView;
	private LinearLayout loadingLayout;
	private ImageView loadingImage;

	public StyleLayout(Context context) {
		this(context, null);
	}

	public StyleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Child views are added in order list, error view, loading panel, so the loading panel draws
	 * over the list and error view.
	 */
	public StyleLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		super.hideErrorView();
		super.setMode(3);
		super.setOnHeaderViewRefreshListener(this.refreshListener);

		this.footerContainer = new FrameLayout(getContext());
		this.footerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.footerView = View.inflate(getContext(), R.layout.meta_footer, null);
		this.adapter = new StyleItemAdapter(this);

		this.listView = new StyleListView(context);
		addView(this.listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		this.listView.setBackgroundResource(R.color.common_background);
		this.listView.setSelector(new ColorDrawable(0));
		this.listView.setCacheColorHint(0);
		this.listView.setDivider(null);

		ListView list = this.listView;
		FrameLayout footer = this.footerContainer;
		// The container is the list's only footer and stays attached; updateFooter adds or removes
		// footerView inside it, so the list's footer count never changes.
		list.addFooterView(footer);

		this.listView.setAdapter(this.adapter);
		this.listView.setScrollingCacheEnabled(false);
		this.listView.setFadingEdgeLength(0);

		this.errorView = View.inflate(getContext(), R.layout.layout_error, null);
		this.errorView.setClickable(true);
		Button reloadButton = (Button) this.errorView.findViewById(R.id.reloadbtn);

		reloadButton.setOnClickListener(new LayoutRetryClickListener(this));
		this.errorView.setVisibility(View.GONE);
		addView(this.errorView);
		int heightPixels = getResources().getDisplayMetrics()
				.heightPixels;
		int statusBarHeight = StatusBarUtil
				.getStatusBarHeight((Activity) getContext());

		int bgHeight = BitmapUtils.getResourceSize(R.drawable.load_bg).height;

		int loadingSize = (int) getResources().getDimension(R.dimen.loading_wh);

		// Height left after the status bar, 94dp, the loading image and the spinner; one third of
		// it, less 10dp, becomes the image's top margin. Example: 1920 − 60 − 282 (94dp at density
		// 3) − 300 − 120 = 1158, then 1158 / 3 − 30 = 356px.
		int l = heightPixels - statusBarHeight
				- ReaderUtils.dpToPixels(94.0F) - bgHeight - loadingSize;

		this.loadingLayout = new LinearLayout(getContext());
		this.loadingLayout.setOrientation(LinearLayout.VERTICAL);
		this.loadingLayout.setBackgroundResource(R.color.transparent);
		LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
				-1, -1);
		loadingParams.gravity = 17;

		this.loadingImage = new ImageView(getContext());
		this.loadingImage.setImageResource(R.drawable.load_bg);

		l = l / 3 - ReaderUtils.dpToPixels(10.0F);

		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				-2, -2);
		imageParams.gravity = 17;
		imageParams.topMargin = l;
		this.loadingLayout.addView(this.loadingImage, imageParams);

		// 进度条

		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setBackgroundResource(R.drawable.tag_loading_bg);

		Drawable progressDrawable = getResources().getDrawable(
				R.drawable.tag_scroll_loading);

		progressBar.setIndeterminateDrawable(progressDrawable);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				-2, -2);

		progressParams.width = loadingSize;
		progressParams.height = loadingSize;
		progressParams.gravity = 17;
		this.loadingLayout.addView(progressBar, progressParams);

		// 增加最外层布局
		addView(this.loadingLayout, loadingParams);

		int padding = ReaderUtils.dpToPixels(10.0F);

		// 10dp on the left and right, doubled to 20dp at the top by the shift, none at the bottom.
		setHeaderViewPadding(padding,
				padding << 1, padding, 0);

	}

	/**
	 * Submits only when the action isn't -1, the path isn't empty and a loader is set; otherwise
	 * nothing happens and no loading panel appears. The field showLoading decides whether the
	 * panel shows, the parameter whether the list is hidden behind it. The PageCommand goes along
	 * as the request flag and comes back to onPulled or onError.
	 */
	final void requestAction(int pageAction, String pagePath,
			PageCommand pageCommand, ContentValues contentValues,
			boolean useCache, boolean showLoading) {
		if (pageAction != -1
				&& !TextUtils.isEmpty(pagePath)
				&& this.dataPullover != null) {
			if (this.showLoading) {
				showLoading(showLoading);
			}
			// The cache file path is built from the request type, action and content values, not
			// from the URL.
			String filePath = NdDataLoader
					.buildCacheFilePath(
							RequestType.ACT, pageAction,
							null, contentValues);
			String url = UrlUtils
					.normalizeUrl(pagePath);
			this.dataPullover.submitTask(RequestType.ACT, pageAction,
					url, NdStyleFormData.class, pageCommand, filePath, this, useCache);
		}
	}

	/**
	 * Sets currentIndex before the request so applyResult can drop responses carrying an older
	 * index. The refresh argument becomes keepPosition and retryOnError becomes reloadOnResume.
	 */
	private void loadPage(int pageAction, String pagePath, PageAction action,
			boolean useCache, boolean showLoading, boolean refresh,
			boolean retryOnError) {
		this.currentIndex = pageAction;
		this.requestUrl = pagePath;
		PageCommand pageCommand = new PageCommand(currentIndex);
		pageCommand.action = action;
		pageCommand.pageTarget = null;
		pageCommand.keepPosition = refresh;
		pageCommand.reloadOnResume = retryOnError;
		// When readByte returns false, the action is taken from act=, else from qt=, else stays
		// -1, so requestAction does nothing. Example: "...act=7001" gives 7001; "qt=abc" gives -1
		// through parseIntOrDefault.
		if (!NdActionHelper.readByte(
				this.requestUrl, new LayoutActionListener(
						this, pageCommand, useCache, showLoading))) {
			String url = this.requestUrl;
			String actParamValue = NdActionHelper.extractParam(
					url, "act=");
			int actValue = -1;
			if (!TextUtils.isEmpty(actParamValue)) {
				actValue = NumberUtils
						.parseIntOrDefault(actParamValue, -1);
			} else {
				String qtParamValue = NdActionHelper
						.extractParam(url, "qt=");
				if (!TextUtils.isEmpty(qtParamValue)) {
					actValue = NumberUtils
							.parseIntOrDefault(qtParamValue, -1);
				}
			}
			requestAction(actValue, this.requestUrl,
					pageCommand, null, useCache, showLoading);
		}
	}

	/**
	 * Finishes the header refresh and shows the content for every response, including stale ones;
	 * only a response whose flag equals currentIndex changes data, history or scroll position.
	 */
	private synchronized void applyResult(NdStyleFormData formData,
			RequestFlag flag) {
		doHeaderViewRefreshComplete();
		if ((flag != null) && (flag.flag == this.currentIndex)) {
			// 定义
			ViewCacheEntry viewCacheEntry = null;

			boolean reloadOnResume = false;

			// A flag that isn't a PageCommand keeps the scroll-restore default and restores no
			// history entry.
			boolean keepPosition = true;

			if ((flag instanceof PageCommand)) {
				PageCommand pageCommand = (PageCommand) flag;
				reloadOnResume = pageCommand.reloadOnResume;
				keepPosition = pageCommand.keepPosition;

				// With lastIndex ≥ 0 an entry saved for this index is restored first, and
				// popPreviousEntry's decrement cancels the later increment of layer. The screen
				// being left is captured before lastIndex and lastUrl change, since captureEntry
				// labels the entry with them.
				if (pageCommand.action == PageAction.PUSH) {
					if (this.lastIndex >= 0) {
						viewCacheEntry = popPreviousEntry();
					}
					if ((this.history != null)
							&& (!TextUtils.isEmpty(this.lastUrl))) {
						ViewCacheEntry capturedEntry = captureEntry();
						if (this.lastIndex < 0) {
							this.history.push(capturedEntry);
						} else {
							this.history.put(this.lastIndex + 1,
									capturedEntry);
						}
					}
					this.lastIndex = this.currentIndex;
					this.lastUrl = this.requestUrl;
					this.layer += 1;
				} else if (pageCommand.action == PageAction.RESET) {

					keepPosition = pageCommand.keepPosition;
					if ((this.history != null)
							&& (!TextUtils.isEmpty(this.requestUrl))) {
						ViewCacheEntry capturedEntry = captureEntry();
						if (this.currentIndex < 0) {
							this.history.pop();
							this.history.push(capturedEntry);
						} else {
							this.history.put(this.currentIndex + 1,
									capturedEntry);
						}
					}
					if (this.styleManager != null) {
						this.styleManager.cancelAll();
					}
					this.pagination = null;
					setScrollListenerEnabled(false);
					if (this.footerContainer.getChildCount() > 0) {
						this.footerContainer.removeView(this.footerView);
					}
					if ((!keepPosition) && (this.listView != null)) {
						this.adapter = new StyleItemAdapter(this);
						this.listView.setAdapter(this.adapter);
					}
					if (this.history != null) {
						this.history.clear();
					}
					if (this.styleViewBuilder != null) {
						this.styleViewBuilder.clearRecycledViews();
					}
					if (this.adapter != null) {
						this.adapter.clearItems();
					}
				} else if (pageCommand.pageTarget != null) {
					viewCacheEntry = pageCommand.pageTarget;
					this.lastIndex = this.currentIndex;
					this.lastUrl = this.requestUrl;
				} else {
					viewCacheEntry = popPreviousEntry();
					this.lastIndex = this.currentIndex;
					this.lastUrl = this.requestUrl;
				}
			}

			// 设置变量
			this.formData = formData;

			if (this.styleUpdateListener != null) {
				this.styleUpdateListener.onDataLoaded(this.formData);
			}
			SparseArray<Bundle> stateData = null;
			// A restored entry brings its own extras bundle and per-item saved state; without one
			// the current extras stay.
			if (viewCacheEntry != null) {
				this.extras = viewCacheEntry.extras;
				stateData = viewCacheEntry.sparseState;
			}
			// Empties extras before processSpecialEntries refills them, e.g. for loadByAction,
			// which passes true.
			if (reloadOnResume) {
				this.extras.clear();
			}
			boolean clearState = false;
			if (this.adapter != null) {
				// The adapter always gets a non-null state array, a new empty one when nothing was
				// restored.
				if (stateData == null) {
					stateData = new SparseArray<Bundle>();
				}
				this.adapter.stateBundles = stateData;
				ArrayList<StyleFormGroup> formGroupList = StyleHelper
						.groupByFormIndex(this.formData);

				this.adapter.setItems(formGroupList);
				this.adapter.notifyDataSetChanged();
				clearState = processSpecialEntries(formGroupList);
			}
			// A selection chosen by processSpecialEntries is not overridden by the scroll restore.
			if ((!clearState) && (this.listView != null)) {

				// Restores item k with its top m pixels from the list top; e.g. position 5 and y
				// −40 leaves item 5 first with 40px scrolled off. Without an entry this is 0, 0.
				if (keepPosition) {
					int k = 0;
					int m = 0;
					if (viewCacheEntry != null) {
						k = viewCacheEntry.position;
						m = viewCacheEntry.y;
					}
					this.listView.setSelectionFromTop(k, m);
				} else {
					this.listView.setSelectionFromTop(0, 0);
				}
			}
		}

		showContent();
		if (this.errorView != null) {
			this.errorView.setVisibility(View.INVISIBLE);
		}
	}

	// While a next page loads, scrolling to the end asks for no other one (as StyleView turns
	// its load-more button off)
	static void updateLoading(StyleLayout layout, boolean loading) {
		layout.setScrollListenerEnabled(!loading);
	}

	/**
	 * A null listener detaches LayoutScrollListener, so scroll events stop reaching it.
	 */
	private void setScrollListenerEnabled(boolean enable) {
		if (this.listView != null) {
			ListView listView = this.listView;
			AbsListView.OnScrollListener listener = null;
			if (enable) {
				listener = this.scrollListener;
			}
			listView.setOnScrollListener(listener);
		}
	}

	/**
	 * Returns true once it has set a selection, so applyResult skips the scroll restore. Even when
	 * no entry matches, selectIndex stays 0 and the list is moved to the top. The last matching
	 * group wins, except that a sign-in match stops the search: reward buttons in groups 2 and 5
	 * select 5, while a sign-in in 2 and a reward in 5 select 2.
	 */
	private boolean processSpecialEntries(
			ArrayList<StyleFormGroup> formGroups) {
		boolean clearState = false;
		switch (this.modelCode) {
		case 1:
			if ((formGroups == null) || (formGroups.isEmpty())
					|| (this.listView == null)) {
				break;
			}
			if (this.selectionDone) {
				break;
			}
			this.selectionDone = true;

			clearState = true;

			int formGroupCount = formGroups.size();

			// A pending sign-in ends the whole search; a reward button only ends the search in its group
			boolean signInFound = false;
			int selectIndex = 0;
			for (int groupIndex = 0; (groupIndex < formGroupCount)
					&& (!signInFound); groupIndex++) {
				StyleFormGroup groupForm = formGroups
						.get(groupIndex);
				if ((groupForm == null)
						|| (groupForm.entities == null)
						|| (groupForm.entities.isEmpty())) {
					continue;
				}

				int entityCount = groupForm.entities.size();

				boolean found = false;
				for (int entityIndex = 0; (entityIndex < entityCount)
						&& (!found); entityIndex++) {
					FormEntity entity = (FormEntity) groupForm.entities
							.get(entityIndex);

					if (entity == null) {
						continue;
					}

					switch (entity.style) {
					// The continue skips this entity when no sign-in is needed; it acts on the
					// inner loop, not the switch.
					case SIGN_IN:
						if (!NdDataHelper.needSignIn()) {
							continue;
						}
						found = true;
						signInFound = true;
						selectIndex = groupIndex;
						break;
					case OPT_WIDGET_BUTTON:

						ArrayList<FormEntity.StyleForm> formList = entity.dataItemList;

						boolean isRewardButton = false;

						if ((formList != null) && (!formList.isEmpty())) {
							FormEntity.StyleForm styleForm = formList
									.get(0);

							if ((styleForm != null)
									&& ((styleForm instanceof FormEntity.StyleForm7))) {
								FormEntity.StyleForm7 form7 = (FormEntity.StyleForm7) styleForm;
								if ((form7 != null)
										&& (form7.mockType == NdDataConst.MockType.DETAIL_COMMENT_REWARD)) {
									isRewardButton = true;
								}
							}
						}
						if (isRewardButton) {
							found = true;
							selectIndex = groupIndex;
						}
						break;
					// Copies the flower and egg counts and the old panda resource type into
					// extras; it sets no selection, so the scan goes on.
					case DETAIL_WEB:

						ArrayList<FormEntity.StyleForm> detailWebStyleFormList = entity.dataItemList;

						if ((detailWebStyleFormList == null)
								|| (detailWebStyleFormList.isEmpty())) {
							continue;
						}
						FormEntity.StyleForm styleForm = detailWebStyleFormList
								.get(0);

						if ((styleForm == null)
								|| (!(styleForm instanceof FormEntity.StyleForm8))) {
							continue;
						}
						FormEntity.StyleForm8 form8 = (FormEntity.StyleForm8) styleForm;

						if (form8 == null) {
							continue;
						}
						putIntExtra("data_num_flower",
								form8.flowerNum);
						putIntExtra("data_num_egg", form8.eggNum);
						putBooleanExtra("data_has_flower",
								form8.hasFlower);
						putBooleanExtra("data_has_egg",
								form8.hasEgg);
						Integer maxPage = Integer
								.valueOf(form8.oldPandaResType);
						if (this.extras == null) {
							continue;
						}
						if (this.extras
								.containsKey("data_old_panda_restype")) {
						}
						this.extras.putSerializable(
								"data_old_panda_restype",
								maxPage);
					}

				}
			}

			// 开始处理一次特殊操作
			this.listView.setSelection(selectIndex);
		}
		return clearState;
	}

	// Shows the footer while more pages remain, removes it otherwise
	void updateFooter(BaseNdData.ExtendPagination pagination) {
		if (this.footerContainer != null && this.footerView != null
				&& this.footerParams != null) {
			// More pages remain while pageIndex × pageSize < recordNum: with 20 per page and 45
			// records, page 2 gives 40 (footer shown) and page 3 gives 60 (footer removed).
			if (pagination != null
					&& pagination.pageIndex * pagination.pageSize < pagination.recordNum) {
				// The child count check keeps footerView from being added twice, which Android
				// rejects for a view that already has a parent.
				if (this.footerContainer.getChildCount() <= 0) {
					this.footerContainer.addView(this.footerView,
							this.footerParams);
				}
			} else if (this.footerContainer.getChildCount() > 0) {
				this.footerContainer.removeView(this.footerView);
			}
		}
	}

	/**
	 * Disables pull-to-refresh until showContent runs. Asking to hide the list also forces the
	 * image visible, overriding loadingImageVisible.
	 */
	private void showLoading(boolean hideListView) {
		setRefreshEnable(false);
		if (this.loadingLayout != null) {
			this.loadingLayout.setVisibility(View.VISIBLE);
		}
		if (this.loadingImage != null) {
			if (!this.loadingImageVisible) {
				this.loadingImage.setVisibility(View.INVISIBLE);
			} else {
				this.loadingImage.setVisibility(View.VISIBLE);
			}
		}

		if (hideListView) {
			if (this.listView != null)
				this.listView.setVisibility(View.GONE);
			if (this.loadingImage != null)
				this.loadingImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With a negative currentIndex it pops the stack top; otherwise it reads slot currentIndex +
	 * 1. layer is decremented even when no entry is found.
	 */
	private ViewCacheEntry popPreviousEntry() {
		ViewCacheEntry viewCacheEntry = null;
		if (this.history != null) {
			if (this.currentIndex < 0) {
				viewCacheEntry = this.history.pop();
			} else {
				viewCacheEntry = this.history.get(this.currentIndex + 1);
			}
		}
		this.layer -= 1;
		return viewCacheEntry;
	}

	/**
	 * Records the first visible position and its view's top, which is negative when that row is
	 * partly scrolled off, under lastUrl and lastIndex; getVisibility() == 0 means VISIBLE.
	 */
	private ViewCacheEntry captureEntry() {
		ViewCacheEntry entry = null;
		if (!TextUtils.isEmpty(this.lastUrl)) {
			int cacheIndex = 0;
			int position = 0;
			if (this.listView != null) {
				position = this.listView.getFirstVisiblePosition();
				View childView = this.listView.getChildAt(0);
				if ((childView != null) && (childView.getVisibility() == 0)) {
					cacheIndex = childView.getTop();
				}
			}
			String url = this.lastUrl;
			int curIndex = this.lastIndex;
			if (!TextUtils.isEmpty(url)) {
				entry = new ViewCacheEntry(url);
				entry.index = curIndex;
				entry.position = position;
				entry.y = cacheIndex;
			}
			entry.extras = this.extras;
		}
		return entry;
	}

	public final String describePosition(int index) {
		String strPosition = "cIndex=" + this.currentIndex + ", layer="
				+ this.layer + ", position=" + index;
		return strPosition;
	}

	/**
	 * Only rows currently laid out as children are refreshed.
	 */
	public final void refreshStyleViews() {
		if (this.listView != null) {
			int itemCount = this.listView.getChildCount();
			if (itemCount <= 0) {
				return;
			}
			for (int i = 0; i < itemCount; i++) {
				View styleView = this.listView.getChildAt(i);
				if ((styleView == null)
						|| (!(styleView instanceof StyleView))) {
					continue;
				}
				StyleView item = (StyleView) styleView;
				item.refresh();
			}
		}
	}

	/**
	 * PUSH without cache; the list stays visible under the panel and extras are cleared when the
	 * result arrives.
	 */
	public final void loadByAction(int pageAction, String pagePath) {
		loadPage(pageAction, pagePath, PageAction.PUSH, false, false,
				false, true);
	}

	/**
	 * Keeps the scroll position and extras; refreshEnable is passed on as the flag that hides the
	 * list while loading.
	 */
	public final void loadByActionWithFlag(int pageAction,
			String pagePath, boolean refreshEnable) {
		loadPage(pageAction, pagePath, PageAction.PUSH, false,
				refreshEnable, true, false);
	}

	public final void setStyleUpdateListener(StyleFormCallback styleUpdateListener) {
		this.styleUpdateListener = styleUpdateListener;
	}

	/**
	 * With action -1 the load only goes ahead through NdActionHelper or an act=/qt= number in the
	 * URL.
	 */
	public final void loadByUrl(String pagePath) {
		loadPage(-1, pagePath, PageAction.PUSH, true, false, false,
				true);
	}

	public final void putIntExtra(String key, int value) {
		if (this.extras != null) {
			if (this.extras.containsKey(key)) {
				;
			}
			this.extras.putInt(key, value);
		}
	}

	public final void loadByUrlWithFlag(String pagePath, boolean refreshEnable) {
		loadByActionWithFlag(-1, pagePath, refreshEnable);
	}

	public final void reload(boolean showLoading, boolean refresh) {
		reloadWithOptions(showLoading, refresh, false);
	}

	/**
	 * The first argument decides whether the loading panel shows and stays in effect for later
	 * loads; the page is requested again with RESET under the same index and URL, always with
	 * cache.
	 */
	public final void reloadWithOptions(boolean useCache, boolean refresh,
			boolean retryOnError) {
		if (useCache) {
			showLoading(false);
		}
		this.showLoading = useCache;
		loadPage(this.currentIndex, this.requestUrl, PageAction.RESET,
				true, false, refresh, retryOnError);
	}

	public final int getIntExtra(String key) {
		int value = 0;
		if (this.extras != null) {
			value = this.extras.getInt(key, 0);
		}
		return value;
	}

	/**
	 * Re-enables pull-to-refresh and turns the loading image off for later panels.
	 */
	public final void showContent() {
		setRefreshEnable(true);
		this.loadingImageVisible = false;
		if (this.loadingLayout != null) {
			this.loadingLayout.setVisibility(View.INVISIBLE);
		}
		if (this.listView != null) {
			this.listView.setVisibility(View.VISIBLE);
		}
	}

	public final void putBooleanExtra(String key, boolean enabled) {
		if (this.extras != null) {
			if (this.extras.containsKey(key)) {
				;
			}
			this.extras.putBoolean(key, enabled);
		}
	}

	public final void showErrorView2() {
		if (this.errorView != null)
			this.errorView.setVisibility(View.VISIBLE);
	}

	public final boolean getBooleanExtra(String key) {
		boolean value = false;
		if (this.extras != null) {
			value = this.extras.getBoolean(key, false);
		}
		return value;
	}

	public final StyleListView getListView() {
		return this.listView;
	}

	public final NdStyleFormData getFormData() {
		return this.formData;
	}

	@Override
	protected View findTargetView(ViewGroup parent, MotionEvent event) {
		return this.listView;
	}

	/**
	 * Ignores the codes and the flag, so a failure of any request, stale or not, shows the error
	 * view over the content.
	 */
	@Override
	public synchronized void onError(int errorCode, int errorType,
			RequestFlag flag) {
		doHeaderViewRefreshComplete();
		showContent();
		showErrorView2();
		if (this.styleUpdateListener != null) {
			this.styleUpdateListener.onEmpty();
		}
	}

	/**
	 * While an intercept listener is set, every gesture is taken from the children by returning
	 * true, and the listener itself is not called.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		if (this.interceptListener != null) {
			TouchInterceptListener listener = this.interceptListener;
			result = true;
		} else {
			result = super.onInterceptTouchEvent(event);
		}
		return result;
	}

	@Override
	public void onPulled(int errorCode, Object data, RequestFlag flag) {
		applyResult((NdStyleFormData) data, flag);
	}

	public void setColorFilter(ColorFilter filter) {
		this.colorFilter = filter;
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	public void setDataPullover(NdDataLoader pullover) {
		this.dataPullover = pullover;
	}

	public void setDrawablePullover(DrawableCache pullover) {
		this.drawablePullover = pullover;
	}

	public void setFristStyleViewTopPandding(int topPadding) {
		this.topPadding = topPadding;
	}

	public void setModelCode(int modelCode) {
		this.modelCode = modelCode;
	}

	public void setOnInterceptTouchListener(
			TouchInterceptListener listener) {
		this.interceptListener = listener;
	}

	public void setOnStyleClickListener(StyleClickListener listener) {
		this.styleClickListener = new LayoutStyleClickListener(
				this, listener);
	}

	public void setStyleViewBuilder(FormViewPool formViewPool) {
		this.styleViewBuilder = formViewPool;
	}

	public void setViewPageDampingSupport(boolean status) {
		this.viewPageDamping = status;
	}
}
