/*
 * Builds a widget-button form from a FormEntity whose items are StyleForm7 entries, and picks the
 * layout from the mock type of the first item: a sub-tab bar whose pages load asynchronously, a
 * centred reward grid, a zero-screen tile grid, or a list of widgets split by divider lines.
 * onDataBound reads the screen width, resets the per-tab caches and calls buildFormContent, which
 * sets mockType, formEntity and the tab bar. getChildView later reads that state for hit-testing.
 * Static helpers let the listener classes build tab pages, push the current tab index or clear
 * data in the hosted FormViews. Data changes and the view-more listener are passed down to the
 * nearest nested FormViews.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.text.SidebarActivity;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader.zone.style.view.PaginationRefreshCallback;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单的组件类型样式：按行列排列控件，或以子标签页显示
 */
public class StyleWidgetMockFormView extends FormView {
	/**
	 * Sub-tab bar, created only for TAB_ASSORT or DETAIL_COMMENT_REWARD data; getChildView tests
	 * it before the current page.
	 */
	TabGroup tabGroup;
	/**
	 * Page views looked up by sub-tab index; getChildView reads the entry at curTabIndex2, and the
	 * list is emptied when new data differs from the old.
	 */
	List<View> tabViews;
	/**
	 * One flag per tab; onDataBound overwrites each entry with the current sameData value.
	 */
	List<Boolean> tabFlags;

	/**
	 * Vertical shift from the top of a tab page to its content: the tab bar height minus 3dp, used
	 * when turning hit coordinates into page coordinates.
	 */
	int tabTopOffset;
	/**
	 * Index of the sub-tab being shown; copied into each tab page FormView and used to pick the
	 * page in getChildView.
	 */
	int curTabIndex2;
	/**
	 * Set by createTabFormView when a tab page's form has the DETAIL_HASTEN style.
	 */
	StyleDetailHastenFormView detailHastenView;
	/**
	 * Last FormEntity passed to buildFormContent.
	 */
	FormEntity formEntity;

	/**
	 * Taken from the first data item in buildFormContent; it decides both how content is built and
	 * how getChildView finds the touched child.
	 */
	private NdDataConst.MockType mockType;
	private View contentView;
	/**
	 * Prefix of an item href that gets the action click listener in createWidgetList instead of
	 * the normal style click binding.
	 */
	private final String rechargeAction = "ndaction:rechargepandacoin";
	private Object formData;
	/**
	 * Screen width in pixels, read in onDataBound before any grid is built, because the
	 * zero-screen grids divide it among their cells.
	 */
	private int screenWidth;
	private TabChangeListener subTabSelectListener = new MockFormTabListener(this);
	private OnTabClickAgainListener subTabStateListener = new EmptyMockTabListener(this);

	public StyleWidgetMockFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleWidgetMockFormView(Context context) {
		super(context);
	}

	// Helpers used by the tab and action listeners of this view
	static View loadStyleFormView(StyleWidgetMockFormView view, FormEntity.StyleForm form, Bundle bundle, int position) {
		return view.createStyleFormView(form, bundle, position);
	}

	/**
	 * Builds the FormView for one tab page and copies this host's paging state, builder, pullovers
	 * and listeners onto it. It sets the page's own tab index and the current one before setData,
	 * so the page knows which tab it is on while binding. It returns null when the entity is null
	 * or the builder gives no view.
	 */
	static FormView createTabFormView(StyleWidgetMockFormView view, int tabIndex, FormEntity entity, Bundle bundle) {
		FormView formView = null;
		if (entity != null) {
			formView = view.styleViewBuilder.obtainFormView(view.getContext(), entity, entity.style);
			if (formView != null) {
				formView.setHasNext(view.hasNext);
				formView.setModelCode(view.modelCode);
				formView.setStyleView(view.getStyleView());
				formView.setStyleViewBuilder(view.styleViewBuilder);
				formView.setDataPullover(view.dataPullover);
				formView.setDrawablePullover(view.drawablePullover);
				formView.setOnStyleClickListener(view.onStyleClickListener);
				formView.setOnItemStateChangedListener(view.onItemStateChangedListener);
				formView.setOnStyleViewMoreListener(view.styleViewMoreListener);
				formView.setOnStyleLayoutMoreListener(view.styleLayoutMoreListener);
				formView.setVisibility(VISIBLE);
				formView.setTabIndex(tabIndex);
				formView.setCurTabIndex(view.curTabIndex2);
				formView.setData(entity, bundle);
				if (formView != null && formView.getStyle() == NdDataConst.FormStyle.DETAIL_HASTEN) {
					view.detailHastenView = (StyleDetailHastenFormView) formView;
				}
			}
		}
		return formView;
	}

	/**
	 * Passes null data and a null bundle to the FormViews under the given group.
	 */
	static void clearChildrenData(StyleWidgetMockFormView view, ViewGroup group) {
		view.dispatchDataToChildren(group, (Object) null, (Bundle) null);
	}

	/**
	 * Sets the current tab index on every FormView reached under the group.
	 */
	static void dispatchCurTabIndex(StyleWidgetMockFormView view, ViewGroup group, int position) {
		view.applyCurTabIndex(group, position);
	}

	/**
	 * Bundle for a tab page: data_index is the tab index and data_size is -1, because tab pages
	 * have no total count.
	 */
	static Bundle buildTabBundle(StyleWidgetMockFormView view, int index) {
		return view.buildItemBundle(index, -1);
	}

	// A tab page could not be loaded: the style layout shows its error view, as for the first page
	final void onLoadError() {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.showErrorView2();
		}
	}

	/**
	 * Does nothing unless there is a next page and a view-more listener; otherwise it reports a
	 * pagination with no data and then marks loading as finished.
	 */
	static void notifyViewMore(StyleWidgetMockFormView view) {
		if (view.hasNext && view.styleViewMoreListener != null) {
			view.styleViewMoreListener.onPagination(null);
			view.styleViewMoreListener.onLoading(false);
		}
	}

	/**
	 * Always OPT_WIDGET_BUTTON; buildFormContent builds only entities that carry this same style.
	 */
	@Override
	public final Enum getStyle() {
		return NdDataConst.FormStyle.OPT_WIDGET_BUTTON;
	}

	@Override
	public final void onDataBound(Object data, Bundle bundle) {
		// The superclass binding runs first, so sameData and the bundle values read below come
		// from it.
		super.onDataBound(data, bundle);

		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		formData = data;
		// Cached tab pages are dropped only when the data changed, so rebinding the same data
		// keeps pages already loaded.
		if (!sameData) {
			if (tabViews != null && !tabViews.isEmpty()) {
				tabViews.clear();
			}
		}
		if (tabFlags != null && tabFlags.size() > 0) {
			// Replaces each flag in place with sameData, keeping the list size; for example three
			// flags after a data change become false, false, false.
			for (int i = 0; i < tabFlags.size(); i++) {
				tabFlags.remove(i);
				tabFlags.add(i, sameData);
			}
		}
		contentView = buildFormContent(data, bundle);
		// Tab modes build no content view, because buildFormContent adds the tab bar directly, so
		// the layout view is left as it was.
		if (contentView != null) {
			setLayoutView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public final void onDataChanged(Object data, Bundle bundle) {
		// Walks the view tree from this view and hands the new data to each FormView it reaches.
		dispatchDataToChildren(this, data, bundle);
	}

	/**
	 * Depth-first walk that stops descending at the first FormView on each branch and lets that
	 * FormView pass the data further down; plain ViewGroups are searched further and other views
	 * are skipped.
	 */
	private void dispatchDataToChildren(ViewGroup vg, Object data, Bundle bundle) {
		if (vg != null) {
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = vg.getChildAt(i);
				if (view != null) {
					if (view instanceof FormView) {
						((FormView) view).onDataChanged(data, bundle);
					} else if (view instanceof ViewGroup) {
						dispatchDataToChildren((ViewGroup) view, data, bundle);
					}
				}
			}
		}
	}

	@Override
	public void setOnStyleViewMoreListener(PaginationRefreshCallback listener) {
		super.setOnStyleViewMoreListener(listener);
		applyViewMoreListener(this, listener);
	}

	/**
	 * Same walk as dispatchDataToChildren: the first FormView on each branch gets the listener,
	 * and plain ViewGroups are searched deeper.
	 */
	void applyViewMoreListener(ViewGroup vg, PaginationRefreshCallback listener) {
		if (vg != null) {
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = vg.getChildAt(i);
				if (view != null) {
					if (view instanceof FormView) {
						((FormView) view).setOnStyleViewMoreListener(listener);
					} else if (view instanceof ViewGroup) {
						applyViewMoreListener((ViewGroup) view, listener);
					}
				}
			}
		}
	}

	@Override
	public final View getChildView(int x, int y) {
		View view = null;
		if (mockType == NdDataConst.MockType.TAB_ASSORT || mockType == NdDataConst.MockType.DETAIL_COMMENT_REWARD) {
			if (tabGroup != null && tabGroup.getVisibility() != GONE) {
				if (isHit(tabGroup, x, y)) {
					view = tabGroup;
				} else if (tabViews != null && tabViews.size() > curTabIndex2) {
					view = (View) tabViews.get(curTabIndex2);
					if (view != null && view instanceof ViewGroup) {
						int newX = x - view.getLeft();
						// Page content sits tabTopOffset below the page top, so y is shifted by
						// that amount too; with a page top of 0 and an offset of 141, y = 200
						// becomes 59.
						int newY = y - (view.getTop() + tabTopOffset);
						ViewGroup vg = (ViewGroup) view;
						int count = vg.getChildCount();
						// only the last child of the current tab page is checked
						for (int i = count - 1; i < count; i++) {
							view = vg.getChildAt(i);
							if (view != null) {
								// A nested FormView does its own hit-test with the moved point,
								// and the search ends if it returns a view.
								if (view instanceof FormView) {
									view = ((FormView) view).getChildView(newX, newY);
									if (view != null) {
										break;
									}
								} else {
									if (isHit(view, newX, newY)) {
										break;
									}
								}
							}
						}
					}
				}
			}
		} else if (mockType == NdDataConst.MockType.TAB_HOME || mockType == NdDataConst.MockType.DETAIL_RPRCO || mockType == NdDataConst.MockType.DETAIL_FLOWER_EGG || mockType == NdDataConst.MockType.TAB_COOPERATE || mockType == NdDataConst.MockType.ZERO_SCREEN_RECTANGLE || mockType == NdDataConst.MockType.ZERO_SCREEN_SQUARE) {
			// Grid modes: each top-level row or spacer that contains the point moves the point
			// into its own coordinates, then findHitChild searches inside it.
			if (contentView != null && contentView instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) contentView;
				int count = vg.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = vg.getChildAt(i);
					if (child != null && isHit(child, x, y)) {
						x -= child.getLeft();
						y -= child.getTop();
						view = findHitChild(child, x, y);
					}
				}
			}
		} else {
			// Any other mode searches the whole content view with the untranslated point.
			view = findHitChild(contentView, x, y);
		}
		return view;
	}

	/**
	 * Builds the row with the spinner and the "loading" text that fills a tab page while its data
	 * loads. In a SidebarActivity the row is centred vertically in the space left on screen;
	 * elsewhere it has 20dp of padding above and below.
	 */
	private LinearLayout createLoadingView() {
		final Activity activity = getActivity();
		boolean isSidebar = false;
		if (activity != null && activity instanceof SidebarActivity) {
			isSidebar = true;
		}
		LinearLayout loadingGroup = new LinearLayout(getContext());
		loadingGroup.setOrientation(LinearLayout.HORIZONTAL);
		loadingGroup.setBackgroundResource(R.color.transparent);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		int paddingTopBottom = ReaderUtils.dpToPixels(20);
		final StyleView sv = getStyleView();
		if (isSidebar && sv != null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int _h = 0;
			if (sv.isTopBarVisible()) {
				_h = sv.getTopBarHeight();
			}
			final PageSize size = BitmapUtils.getResourceSize(R.drawable.tag_loading_bg);
			final int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
			// Free height divided by two: screen height minus status bar, top bar (if visible) and
			// the loading background. For example (1920 - 72 - 144 - 120) / 2 = 792.
			paddingTopBottom = (dm.heightPixels - statusBarHeight - _h - size.height) / 2;
		}
		int topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
		// In the sidebar, half a top-bar height moves from the top padding to the bottom, raising
		// the row; with 792 and a bar of 144 this gives 720 on top and 864 below.
		loadingGroup.setPadding(0, isSidebar ? paddingTopBottom - topBarHeight / 2 : paddingTopBottom, 0, isSidebar ? paddingTopBottom + topBarHeight / 2 : paddingTopBottom);

		ProgressBar loadingView = new ProgressBar(getContext());
		loadingView.setBackgroundResource(R.drawable.tag_loading_bg);
		loadingView.setIndeterminateDrawable(getResources().getDrawable(R.drawable.tag_scroll_loading));
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.width = (int) getResources().getDimension(R.dimen.loading_wh);
		progressParams.height = (int) getResources().getDimension(R.dimen.loading_wh);
		progressParams.gravity = Gravity.CENTER;
		loadingGroup.addView(loadingView, progressParams);

		TextView loadingText = new TextView(getContext());
		loadingText.setText(R.string.tag_scroll_loading);
		loadingText.setTextColor(getResources().getColorStateList(R.color.uniform_dark_gray));
		loadingText.setTextSize(16);
		attachView(loadingText, 2);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		loadingGroup.addView(loadingText, textParams);
		loadingGroup.setLayoutParams(layoutParams);
		return loadingGroup;
	}

	/**
	 * Bundle passed to each item view: its index, the total count, and this view's own
	 * item_position (or -1 if absent), so items know where their list row sits.
	 */
	private Bundle buildItemBundle(int index, int total) {
		Bundle bundle = new Bundle();
		bundle.putInt("data_size", total);
		bundle.putInt("data_index", index);
		bundle.putInt("item_position", getInt("item_position", -1));
		return bundle;
	}

	/**
	 * Lays out zero-screen tiles as rows of cols cells, with spacer views between cells and
	 * between rows. Cells past the data, or items of another mock type, become invisible
	 * placeholders so every row keeps the same width. Returns null for an empty list.
	 */
	private View createZeroScreenGrid(ArrayList dataList, int total, int rows, int cols, NdDataConst.MockType type) {
		if (dataList == null || dataList.isEmpty())
			return null;
		LinearLayout groupLayout;
		int outerPadding, innerPadding, cellWidth = 0, _pading2 = 0;
		if (type == NdDataConst.MockType.ZERO_SCREEN_RECTANGLE) {
			outerPadding = ReaderUtils.dpToPixels(6);
			innerPadding = ReaderUtils.dpToPixels(10);
			_pading2 = ReaderUtils.dpToPixels(8);
		} else {
			outerPadding = ReaderUtils.dpToPixels(12);
			innerPadding = ReaderUtils.dpToPixels(10);
			cellWidth = (int) getResources().getDimension(R.dimen.zero_square_img_width);
		}
		groupLayout = new LinearLayout(getContext());
		groupLayout.setOrientation(LinearLayout.VERTICAL);
		groupLayout.setPadding(outerPadding, innerPadding, outerPadding, innerPadding);
		int size = dataList.size();
		LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams spaceParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spaceParam.height = innerPadding;
		LinearLayout.LayoutParams indexParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (type == NdDataConst.MockType.ZERO_SCREEN_RECTANGLE) {
			// Rectangle cells share the width left after the outer padding and fixed gaps; for
			// example (1080 - 2*18 - 24*3) / 4 = 243 px, and the height follows the background
			// image's aspect ratio.
			indexParam.width = (screenWidth - outerPadding * 2 - _pading2 * (cols - 1)) / cols;
			final PageSize size1 = BitmapUtils.getResourceSize(R.drawable.zero_screen_rectangle_bg);
			indexParam.height = indexParam.width * size1.height / size1.width;
		} else {
			indexParam.width = cellWidth;
		}
		LinearLayout.LayoutParams rowEdgeParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (type == NdDataConst.MockType.ZERO_SCREEN_RECTANGLE) {
			rowEdgeParam.width = _pading2;
		} else {
			// Square cells keep a fixed width, and the gap takes what is left; for example (1080 -
			// 2*36 - 200*4) / 3 = 69 px.
			rowEdgeParam.width = cols > 1 ? (screenWidth - outerPadding * 2 - indexParam.width * cols) / (cols - 1) : 0;
		}

		for (int i = 0; i < rows; i++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			for (int j = 0; j < cols; j++) {
				// Items fill the grid row by row; with 2 columns, item 5 lands in row 2, column 1.
				int index = i * cols + j;
				View formView = null;
				if (index < size) {
					Object item = dataList.get(index);
					if (item != null && item instanceof FormEntity.StyleForm7) {
						FormEntity.StyleForm7 form = (FormEntity.StyleForm7) item;
						boolean isValidMock = form.mockType == type;
						if (isValidMock) {
							// The bundle index is the row number i, not the item index, so cells
							// in the same row get the same data_index.
							formView = buildFormContent(form, buildItemBundle(i, total));
							if (formView != null) {
								bindClickListener(formView, NdDataConst.FormStyle.OPT_WIDGET_BUTTON, form);
							}
						}
					}
				}
				// An invisible placeholder built from an empty form of the same type keeps the
				// cell's size, so the last row lines up with full rows.
				if (formView == null) {
					FormEntity.StyleForm7 form = new FormEntity.StyleForm7();
					form.mockType = type;
					formView = buildFormContent(form, buildItemBundle(i, total));
					formView.setVisibility(INVISIBLE);
				}
				row.addView(formView, indexParam);
				if (j != cols - 1) {
					LinearLayout edge2 = new LinearLayout(getContext());
					row.addView(edge2, rowEdgeParam);
				}
			}
			groupLayout.addView(row, rowParam);

			if (i != rows - 1) {
				LinearLayout edge1 = new LinearLayout(getContext());
				groupLayout.addView(edge1, spaceParam);
			}
		}

		return groupLayout;
	}

	/**
	 * Lays out reward items in rows that are centred by weighted spacers: a weight-5 spacer before
	 * the first cell and after the last, weight-4 spacers between cells, or a fixed 22dp gap when
	 * there are exactly two columns. Missing or wrong-type items become invisible placeholders.
	 */
	private View createRprcoGrid(ArrayList dataList, int total, int rows, int cols) {
		if (dataList == null || dataList.isEmpty())
			return null;
		LinearLayout groupLayout;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 15dp to pixels and rounds to the nearest integer by adding 0.5 before the cast.
		int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm) + 0.5);
		groupLayout = new LinearLayout(getContext());
		groupLayout.setOrientation(LinearLayout.VERTICAL);
		groupLayout.setPadding(0, padding, 0, padding);
		int size = dataList.size();
		LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams spaceParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spaceParam.height = padding;
		LinearLayout.LayoutParams indexParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams emptyParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emptyParam.weight = 4;
		LinearLayout.LayoutParams emptyParam1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emptyParam1.weight = 5;
		LinearLayout.LayoutParams emptyParam2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emptyParam2.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, dm) + 0.5);

		for (int i = 0; i < rows; i++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			for (int j = 0; j < cols; j++) {
				View emptyView = new LinearLayout(getContext());
				// Each cell is preceded by its own spacer, so spacer params must be chosen before
				// the item view is added.
				LinearLayout.LayoutParams lp = emptyParam;
				if (j == 0) {
					lp = emptyParam1;
				} else if (cols == 2) {
					lp = emptyParam2;
				}
				row.addView(emptyView, lp);

				int index = i * cols + j;
				View formView = null;

				if (index < size) {
					Object item = dataList.get(index);
					if (item != null && item instanceof FormEntity.StyleForm7) {
						FormEntity.StyleForm7 form = (FormEntity.StyleForm7) item;
						boolean isValidMock = form.mockType == NdDataConst.MockType.DETAIL_RPRCO;
						if (isValidMock) {
							formView = buildFormContent(form, buildItemBundle(i, total));
							if (formView != null) {
								bindClickListener(formView, NdDataConst.FormStyle.OPT_WIDGET_BUTTON, form);
							}
						}
					}
				}
				if (formView == null) {
					FormEntity.StyleForm7 form = new FormEntity.StyleForm7();
					form.mockType = NdDataConst.MockType.DETAIL_RPRCO;
					formView = buildFormContent(form, buildItemBundle(i, total));
					formView.setVisibility(INVISIBLE);
				}
				row.addView(formView, indexParam);
				// The trailing weight-5 spacer matches the leading one, so the row stays centred.
				if (j == cols - 1) {
					LinearLayout rpView = new LinearLayout(getContext());
					row.addView(rpView, emptyParam1);
				}
			}
			groupLayout.addView(row, rowParam);

			if (i != rows - 1) {
				LinearLayout edge2 = new LinearLayout(getContext());
				groupLayout.addView(edge2, spaceParam);
			}
		}

		return groupLayout;
	}

	/**
	 * Lays out general widget items as equal-weight columns with vertical divider lines between
	 * cells and horizontal lines between rows. Tab, comment-reward and reward items are skipped
	 * and leave an empty cell. Returns null for an empty list.
	 */
	private View createWidgetList(ArrayList dataList, int total, int rows, int cols) {
		if (dataList == null || dataList.isEmpty())
			return null;
		LinearLayout groupLayout = new LinearLayout(getContext());
		groupLayout.setOrientation(LinearLayout.VERTICAL);
		int size = dataList.size();
		int headPosition = getInt("item_position", -1);
		LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams indexParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		LinearLayout.LayoutParams rowEdgeParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		LinearLayout edgeHLayout, edgeHLayout1;
		for (int i = 0; i < rows; i++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			if (i == 0) {
				// When this form is the first in the list (item_position 0), a line is drawn above
				// the first row, and the style view's top padding is pulled up by the warp
				// dimension.
				if (headPosition == 0) {
					edgeHLayout = new LinearLayout(getContext());
					edgeHLayout.setBackgroundResource(R.drawable.line_rank_style_repeat);
					groupLayout.addView(edgeHLayout, rowParam);
					StyleView sv = getStyleView();
					if (sv != null) {
						sv.setTopPaddingViewWarp(-(int) getResources().getDimension(R.dimen.warp_style_view_top));
					}
				}
			}
			for (int j = 0; j < cols; j++) {
				int index = i * cols + j;
				View formView = null;
				boolean isValidMock = false;
				Object item;
				FormEntity.StyleForm7 form;
				if (index < size) {
					item = dataList.get(index);
					if (item != null && item instanceof FormEntity.StyleForm7) {
						form = (FormEntity.StyleForm7) item;
						NdDataConst.MockType type = form.mockType;
						isValidMock = type == NdDataConst.MockType.TAB_ASSORT || type == NdDataConst.MockType.DETAIL_COMMENT_REWARD ||
								type == NdDataConst.MockType.DETAIL_RPRCO;
						if (!isValidMock) {
							// Here the bundle index is the column j, and data_rowCol tells the
							// item how many columns share the row.
							Bundle bundle = buildItemBundle(j, total);
							bundle.putInt("data_rowCol", cols);
							formView = buildFormContent(form, bundle);
							if (formView != null) {
								isValidMock = true;
								// Recharge items get the dedicated action listener; flower-egg
								// items get no click binding; all others use the standard style
								// click binding.
								if (form.href.startsWith(rechargeAction)) {
									formView.setOnClickListener(new MockFormActionClickListener(this));
								} else {
									if (type != NdDataConst.MockType.DETAIL_FLOWER_EGG) {
										bindClickListener(formView, NdDataConst.FormStyle.OPT_WIDGET_BUTTON, form);
									}
								}
							}
						}
					}
				}
				// Unbuilt cells become empty layouts; isValidMock is reset so the divider to their
				// right is hidden.
				if (formView == null) {
					isValidMock = false;
					formView = new LinearLayout(getContext());
				}
				row.addView(formView, indexParam);
				if (j != cols - 1) {
					edgeHLayout1 = new LinearLayout(getContext());
					edgeHLayout1.setBackgroundResource(R.drawable.line_row_style_repeat);
					// A divider is shown only when the cell to its left holds a built widget;
					// INVISIBLE keeps its space so the columns stay aligned.
					edgeHLayout1.setVisibility(isValidMock ? VISIBLE : INVISIBLE);
					row.addView(edgeHLayout1, rowEdgeParam);
				}
			}
			groupLayout.addView(row, rowParam);

			if (i != rows - 1) {
				edgeHLayout = new LinearLayout(getContext());
				edgeHLayout.setBackgroundResource(R.drawable.line_rank_style_repeat);
				groupLayout.addView(edgeHLayout, rowParam);
			}
		}

		return groupLayout;
	}

	/**
	 * Builds content for either a whole FormEntity or one StyleForm item. An entity must have the
	 * widget-button style and a non-empty item list; the first item's mock type then picks the tab
	 * bar, reward grid, zero-screen grid or widget list. Tab modes add the tab bar to this view
	 * and return null.
	 */
	private View buildFormContent(Object data, Bundle bundle) {
		View view = null;
		if (data != null) {
			if (data instanceof FormEntity) {
				formEntity = (FormEntity) data;
				if (formEntity != null && formEntity.style == NdDataConst.FormStyle.OPT_WIDGET_BUTTON && formEntity.dataItemList != null && !formEntity.dataItemList.isEmpty()) {
					ArrayList dataList = formEntity.dataItemList;
					int total = formEntity.recordCount, rows, cols;
					// A missing or zero record count falls back to the list size, so the grid
					// covers at least the items present.
					if (total <= 0) {
						total = dataList.size();
					}
					// rowCol of 0 means two columns; a rowCol of 1 leaves the square zero-screen
					// grid with no gaps.
					if (formEntity.rowCol != 0) {
						cols = formEntity.rowCol;
					} else {
						cols = 2;
					}
					// Rows round up, so a partial last row still gets a row; for example 5 items
					// in 2 columns give 3 rows.
					if (total % cols == 0) {
						rows = total / cols;
					} else {
						rows = total / cols + 1;
					}
					Object object = dataList.get(0);
					if (object != null && object instanceof FormEntity.StyleForm7) {
						FormEntity.StyleForm7 form7 = (FormEntity.StyleForm7) object;
						mockType = form7.mockType;
						if (mockType == NdDataConst.MockType.TAB_ASSORT || mockType == NdDataConst.MockType.DETAIL_COMMENT_REWARD) {
							final StyleView sv = getStyleView();
							if (sv != null && dataList != null && !dataList.isEmpty()) {
								int tabBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
								tabTopOffset = tabBarHeight - ReaderUtils.dpToPixels(3);
								tabGroup = new TabGroup(getContext());
								addView(tabGroup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabBarHeight));
								int dataSize = dataList.size();
								ArrayList<TabItem> arrayList = new ArrayList<TabItem>();
								// A tab is created only for items that are within both total and
								// the list, have a tab or comment-reward type, and have a
								// non-empty caption.
								for (int i = 0; i < total; i++) {
									if (i < dataSize) {
										Object item = dataList.get(i);
										if (item != null && item instanceof FormEntity.StyleForm7) {
											form7 = (FormEntity.StyleForm7) item;
											NdDataConst.MockType type = form7.mockType;
											if ((type != NdDataConst.MockType.TAB_ASSORT && type != NdDataConst.MockType.DETAIL_COMMENT_REWARD) || TextUtils.isEmpty(form7.caption)) {
												continue;
											}
											arrayList.add(new TabItem(form7.caption));
										}
									}
								}
								if (!arrayList.isEmpty()) {
									// The first selected tab comes from item_sub_tab_index in the
									// bundle, or 0 when the bundle is null or lacks the key.
									sv.setupTabs(tabGroup, arrayList.toArray(new TabItem[arrayList.size()]), bundle != null ? bundle.getInt("item_sub_tab_index", 0) : 0, subTabSelectListener, subTabStateListener);
								}
							}
						} else if (mockType == NdDataConst.MockType.DETAIL_RPRCO) {
							view = createRprcoGrid(dataList, total, rows, cols);
						} else {
							if (mockType == NdDataConst.MockType.ZERO_SCREEN_RECTANGLE || mockType == NdDataConst.MockType.ZERO_SCREEN_SQUARE) {
								view = createZeroScreenGrid(dataList, total, rows, cols, mockType);
							} else {
								view = createWidgetList(dataList, total, rows, cols);
							}
						}
					}
				}
			} else if (data instanceof FormEntity.StyleForm) {
				// A single item is built as position 0.
				view = createStyleFormView((FormEntity.StyleForm) data, bundle, 0);
			}
		}
		return view;
	}

	/**
	 * Turns one StyleForm7 into a view. A comment-reward item with a readcomment action, or a tab
	 * item with a readbyte action, gets a placeholder with a loading row, and its content is
	 * requested asynchronously; the listener gets the placeholder, loading row, position and
	 * bundle to fill the page later. Other types are built directly by the style builder. Returns
	 * null when no builder exists, the item is not a StyleForm7, or a tab/comment item's action
	 * does not match.
	 */
	private View createStyleFormView(FormEntity.StyleForm child, Bundle bundle, int position) {
		View formView = null;
		FormView castView;
		if (styleViewBuilder != null && child != null) {
			if (child instanceof FormEntity.StyleForm7) {
				FormEntity.StyleForm7 form7 = (FormEntity.StyleForm7) child;
				NdDataConst.MockType type = form7.mockType;
				if (type == NdDataConst.MockType.DETAIL_COMMENT_REWARD) {
					NdActionLink ndAction = NdActionLink.parse(form7.href);
					if (ndAction != null && "readcomment".equals(ndAction.getActionName())) {
						final LinearLayout formLayout = new LinearLayout(getContext());
						formView = formLayout;
						formLayout.setBackgroundResource(R.color.common_background);
						formLayout.setMinimumHeight(200);
						formLayout.setOrientation(LinearLayout.VERTICAL);
						formLayout.setGravity(Gravity.CENTER);
						LinearLayout loadingView = createLoadingView();
						formLayout.addView(loadingView);
						NdActionHelper.readComment(form7.href, new MockFormActionListener(this, position, formLayout, loadingView, bundle));
					}
				} else if (type == NdDataConst.MockType.TAB_ASSORT) {
					NdActionLink ndAction = NdActionLink.parse(form7.href);
					if (ndAction != null && "readbyte".equals(ndAction.getActionName())) {
						final LinearLayout formLayout = new LinearLayout(getContext());
						formView = formLayout;
						formLayout.setBackgroundResource(R.color.common_background);
						formLayout.setMinimumHeight(200);
						formLayout.setOrientation(LinearLayout.VERTICAL);
						formLayout.setGravity(Gravity.CENTER);
						LinearLayout loadingView = createLoadingView();
						formLayout.addView(loadingView);
						NdActionHelper.readByte(form7.href, new MockFormPageActionListener(this, position, formLayout, loadingView, bundle));
					}
				} else {
					if (styleViewBuilder != null) {
						// The mock type is also passed as the style key, so the builder picks the
						// view class from it.
						castView = styleViewBuilder.obtainFormView(getContext(), form7, type);
						formView = castView;
						if (formView != null) {
							castView.setOnStyleClickListener(onStyleClickListener);
							castView.setDrawablePullover(drawablePullover);
							castView.setStyleView(getStyleView());
							castView.setData(child, bundle);
						}
					}
					attachView(formView, 128);
				}
			}
		}
		return formView;
	}

	/**
	 * Same walk as dispatchDataToChildren, setting the current tab index on the first FormView of
	 * each branch.
	 */
	private void applyCurTabIndex(ViewGroup vg, int position) {
		if (vg != null) {
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				Object object = vg.getChildAt(i);
				if (object != null) {
					if (object instanceof FormView) {
						((FormView) object).setCurTabIndex(position);
					} else if (object instanceof ViewGroup) {
						applyCurTabIndex((ViewGroup) object, position);
					}
				}
			}
		}
	}
}
