/*
 * Builds a vertical shell (hidden top spacer, tab bar, form container, load-more footer, divider
 * line) and fills it from a StyleFormGroup. setStyleData resets the previous form views, asks the
 * inherited styleViewBuilder for one FormView per entity and shows only the selected one;
 * initTopBar then turns entity captions into tabs and lays out the bar. The selected tab index and
 * per-tab sub-state are read from and written to the inherited extras Bundle under keys such as
 * "item_tabindex" and "__STAB_<i>". Touches are hit-tested against the bar first and then the
 * visible form view, and press state is shown only on the hit child. updateFooter drives the
 * footer from ExtendPagination.
 */
package com.nd.android.pandareader.zone.style.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.style.StyleFormGroup;
import com.nd.android.pandareader.zone.style.StyleFormLoader;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData.ExtendPagination;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst.AlignType;
import com.nd.netprotocol.NdDataConst.FormStyle;
import com.nd.netprotocol.NdDataConst.MockType;

import java.util.ArrayList;
import com.nd.android.pandareader.zone.style.ExtendPaginationListener;

/**
 * Holds one FormView per entity of the current StyleFormGroup inside formContainer, with the tab
 * bar choosing which one is visible.
 */
public class StyleView extends SuperStyleView {

    // ~ Instance fields
    // --------------------------------------------

    protected boolean touchPressed; // 标识有无触摸按下控件

    /**
     * Replaced only by a non-null argument to setStyleData; buildTabs reads it without a null
     * check and is reached only through initTopBar, which checks it first.
     */
    StyleFormGroup styleData; // 表单总数据
    /**
     * Set back to null on every setStyleData, so a new data set starts with no paging state.
     */
    ExtendPagination pagination; // 表单总分页数据

    private View shellView; // 框架样式
    private View topPaddingView; // TOP
    private View topBar; // 顶部栏
    FrameLayout formContainer; // 表单容器
    View footerView; // 页脚
    TextView loadMoreText; // 加载更多文字
    View loadMoreBar; // 加载更多进度条
    private View driverView; // 底线
    /**
     * Indexed by entity position, which is also the tab index given to each view; a slot stays
     * null when its entity is null or the builder returns no view.
     */
    private FormView[] formViews; // 表单视图[]

    private StyleListView styleListView;

    /**
     * Set to false by setStyleData; initTopBar only builds the bar while this is false.
     */
    boolean topBarReady; // 顶部栏已准备好
    /**
     * The smallest child hit on ACTION_DOWN; it alone receives pressed state, and it is cleared
     * once pressed state goes back to false.
     */
    private View pressedView; // 当前按中的子view

    private int topPadding = 0; // 顶部边距
    /**
     * Extra pixels added to the spacer height computed in setStyleData.
     */
    private int topPaddingViewWarp = 0;
    private boolean viewPageDampingSupport; // 支持ViewPage条目阻尼
    private ExtendedPaginationListener styleLayoutMoreListener; // 表单布局分页浏览加载更多响应

    /**
     * Field initializers run after the superclass constructor, so these listeners receive a fully
     * constructed View as their owner; this one is attached or removed by setLoadMoreClickable.
     */
    View.OnClickListener loadMoreClickListener = new PaginationClickListener(this);
    ExtendPaginationListener styleLoadListener = new StyleViewLoadListener(this);
    private TabChangeListener tabChangeListener = new TabSwitchListener(this);
    private OnTabClickAgainListener tabClickAgainListener = new StyleTabChangeListener(this);
    /**
     * cancelAll is called on this loader each time new data is set.
     */
    StyleFormLoader styleCache = StyleFormLoader.create();

    /**
     * getResources is usable here because the View superclass constructor has already run.
     * buildTabs may switch this to the taller two-line height; the value sizes the bar, each tab
     * and the y offset in getChildView.
     */
    private int topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
    /**
     * Replaced in buildTabs by a value in scaled pixels derived from the bar height.
     */
    private int tabTextSize = 18;

    // ~ Constructors
    // -----------------------------------------------

    public StyleView(Context context) {
        // Delegates so both constructors build the same view tree.
        this(context, null);
    }

    public StyleView(Context context, AttributeSet attrs) {
        // The order of addView calls below fixes the vertical order: spacer, top bar, form
        // container, footer, divider.
        super(context, attrs);
        // 框架
        LinearLayout sl = new LinearLayout(context);
        sl.setOrientation(LinearLayout.VERTICAL);
        shellView = sl;

        // ///////////////topPaddingView作为TOP区域////////////////////////////////
        // 边距
        topPaddingView = new FrameLayout(getContext());
        // Starts at 10dp and hidden; setStyleData resizes it and shows it only when
        // "item_position" is 0.
        sl.addView(topPaddingView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ReaderUtils.dpToPixels(10)));
        topPaddingView.setVisibility(GONE);

        // ////////////////////////topBar/////////////////////////////////////
        topBar = View.inflate(getContext(), R.layout.style_panel_top_bar, null);

        // Inflated without a parent, so its layout params come from this call; initTopBar later
        // overwrites the height.
        sl.addView(topBar, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        // //////////////////formContainer/////////////////////////////////
        formContainer = new FrameLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // LinearLayout params are required here because initTopBar casts them to set a negative
        // top margin.
        sl.addView(formContainer, lp);

        // //////////////////footerView/////////////////////////////////////
        footerView = View.inflate(getContext(), R.layout.style_footer, null);
        // The footer text is the click target; setLoadMoreClickable attaches or removes its
        // listener.
        loadMoreText = (TextView) footerView.findViewById(R.id.btn_load_more);
        loadMoreBar = footerView.findViewById(R.id.bar_load_more);
        sl.addView(footerView, new LinearLayout.LayoutParams(
                                   android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        // A 2px repeating-line strip under the forms; its visibility is set by
        // setDriverVisibility.
        driverView = new FrameLayout(context);
        driverView.setBackgroundResource(R.drawable.line_rank_style_repeat);
        sl.addView(driverView, new LinearLayout.LayoutParams(
                       android.view.ViewGroup.LayoutParams.MATCH_PARENT, 2));

        // The whole shell is the only child this constructor adds to the view itself.
        addView(sl, new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    // ~ Methods
    // ---------------------------------------------------------

    private static void setGroupWidth(TabGroup g, int width) {
        // Only mutates the width when the group sits in a LinearLayout; the new width applies at
        // the next layout pass.
        if (g != null) {
            android.view.ViewGroup.LayoutParams lp = g.getLayoutParams();
            if (lp != null && lp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) lp).width = width;
            }
        }
    }

    // 根据分页数据更新页脚的文字和显示状态
    static void updateFooter(StyleView view, ExtendPagination pagination) {
        if (pagination != null) {
            if (pagination.isSpecify) {
                if (view.loadMoreText != null) {
                    view.loadMoreText.setText(R.string.style_read_more);
                }
                if (view.footerView != null) {
                    view.footerView.setVisibility(VISIBLE);
                }
            } else {
                if (view.loadMoreText != null) {
                    view.loadMoreText.setText(R.string.style_load_more);
                }
                if (pagination.pageIndex * pagination.pageSize >= pagination.recordNum) {
                    if (view.footerView != null) {
                        view.footerView.setVisibility(GONE);
                    }
                } else if (view.footerView != null) {
                    view.footerView.setVisibility(VISIBLE);
                }
            }
        } else if (view.footerView != null) {
            view.footerView.setVisibility(GONE);
        }
    }

    // 下一页加载完成后，按新的分页数据更新底部
    final void appendPagination(ExtendPagination pagination) {
        // Only updates the footer; the pagination field is not written here.
        updateFooter(this, pagination);
    }

    // 设置加载更多按钮是否响应点击
    static void setLoadMoreClickable(StyleView view, boolean clickable) {
        // Passing false sets a null listener, which detaches loadMoreClickListener from the text.
        if (view.loadMoreText != null) {
            view.loadMoreText.setOnClickListener(clickable ? view.loadMoreClickListener : null);
        }
    }

    /**
     * Sizes the spacer left of the tabs: a fixed width with weight 0 keeps tabs at the left, while
     * MATCH_PARENT with weight 1 makes the spacer take the free width and push tabs to the right.
     */
    private void setTopPaddingLeft(int left, int weight) {
        if (topBar != null) {
            View v = topBar.findViewById(R.id.tap_tab_padding_left);
            if (v != null) {
                android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp != null && lp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
                    llp.width = left;
                    llp.weight = weight;
                }
            }
        }
    }

    /**
     * Makes one tab per entity with a non-empty caption and returns null when none qualify. A
     * caption of exactly two parts split on "\r" whose second part is digits, such as "News\r3",
     * switches to the taller bar and becomes a two-line caption. Each entity overwrites
     * topBarHeight and tabTextSize, so the last captioned entity decides both.
     */
    private TabItem[] buildTabs() {
        TabItem[] tabs = null;
        ArrayList entities = styleData.entities;
        if (entities != null && (!entities.isEmpty())) {
            int size = entities.size();
            ArrayList<TabItem> list = new ArrayList<TabItem>(size);
            // This flag is kept in extras, so the automatic selection below happens at most once
            // per extras Bundle.
            boolean isTabQueried = extras.getBoolean("item_tabindex_query", false);
            for (int i = 0; i < size; i++) {
                FormEntity model = (FormEntity) styleData.entities.get(i);
                if (model != null) {
                    if (!TextUtils.isEmpty(model.caption)) {
                        // 判断标题附带新消息的形式
                        String[] temp = TextUtils.split(model.caption, "\r");
                        // TextUtils.split keeps trailing empty parts, so "News\r" has two parts
                        // with an empty second one and falls through to the plain branch.
                        if (temp != null && temp.length == 2 && !TextUtils.isEmpty(temp[1]) && TextUtils.isDigitsOnly(temp[1])) {
                            topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height_2);
                            // Text size is half the bar height left after two 13dp margins,
                            // converted to scaled pixels: with density and scaledDensity both 3
                            // and a 150px bar, 13dp is 39px and (150 - 78) / 6 gives 12.
                            tabTextSize = (int) ((topBarHeight - (2 * ReaderUtils.dpToPixels(13.0F))) / (2 * getResources()
                                                 .getDisplayMetrics().scaledDensity));
                            CharSequence caption = model.caption.replace("\r", "\n");
                            // A count of "0" still gives a two-line caption but no decoration and
                            // no tab selection.
                            if (!temp[1].equals("0")) {
                                caption = CaptionTextHelper.decorateCaption(getContext(), caption);
                                // The first tab with a non-zero count becomes the saved current
                                // tab.
                                if (!isTabQueried) {
                                    extras.putInt("item_tabindex", i); // set current tab index
                                    extras.putBoolean("item_tabindex_query", true);
                                    isTabQueried = true;
                                }
                            }
                            list.add(new TabItem(caption));
                        } else {
                            topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
                            tabTextSize = 18;
                            list.add(new TabItem(model.caption));
                        }
                    }
                }
            }
            // Returning null rather than an empty array makes setupTabs skip configuring the
            // group.
            if (list.isEmpty() == false) {
                tabs = list.toArray(new TabItem[list.size()]);
            }
        }
        return tabs;
    }

    /**
     * Returns null when there is no data, no entities or the index is past the end. It calls
     * getCurrentTabIndex, which may apply and consume the one-time focus override.
     */
    final FormEntity getCurrentEntity() {
        FormEntity entity = null;
        if (styleData != null) {
            int tabIndex = getCurrentTabIndex();
            ArrayList entities = styleData.entities;
            if (entities != null) {
                int count = entities.size();
                if (count > 0 && tabIndex < count) {
                    entity = (FormEntity) entities.get(tabIndex);
                }
            }
        }
        return entity;
    }

    /**
     * 从场景参数层取得Tab序列号
     */
    private int getCurrentTabIndex() {
        // Defaults to 0 without extras. While "is_view_init" is set and data exists, the first
        // entity whose formName is a substring of focusFormName becomes the tab (e.g.
        // focusFormName "hot,new" matches formName "new"); the result is saved and the flag
        // cleared, so the override applies only once.
        int tabIndex = 0;
        if (extras != null) {
            tabIndex = extras.getInt("item_tabindex", 0);
            // 第一次进入此样式TAB重置
            boolean isInit = extras.getBoolean("is_view_init");
            if (isInit && styleData != null) {
                StyleFormGroup sf = styleData;
                if (sf.entities != null && (!sf.entities.isEmpty()) && (!TextUtils.isEmpty(sf.focusFormName))) {
                    int count = sf.entities.size();
                    for (int i = 0; i < count; i++) {
                        FormEntity entity = (FormEntity) sf.entities.get(i);
                        if (entity != null && sf.focusFormName.contains(entity.formName)) {
                            tabIndex = i;
                            break;
                        }
                    }
                }
                extras.putInt("item_tabindex", tabIndex);
                extras.putBoolean("is_view_init", false);
            }
        }
        return tabIndex;
    }

    /**
     * Hit-tests the top bar first; otherwise the point is moved into form coordinates and the
     * visible form view searches its own children.
     */
    @Override
    protected final View getChildView(int x, int y) {
        View childView = super.findHitChild(topBar, x, y);
        if (childView == null) { // 未找到命中的TOP BAR...
            // Y坐标减去TOP BAR的高度
            if (topBar != null && topBar.getVisibility() != GONE) {
                // Shifts y by the bar height: with a 150px bar, a touch at y 200 becomes y 50
                // inside the form view.
                y -= this.topBarHeight;
            }
            View formView = getCurrentFormView();
            if (formView != null) {
                childView = formView; // 再从子控件找起
                if (childView instanceof FormView) {
                    childView = ((FormView) childView).getChildView(x, y);
                }
            }
        }
        return childView;
    }

    /**
     * Returns the first visible child, relying on setStyleData leaving only the selected form view
     * visible.
     */
    private View getCurrentFormView() {
        if (formContainer != null) {
            int count = formContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = formContainer.getChildAt(i);
                if (v.getVisibility() == VISIBLE) {
                    return v;
                }
            }
        }
        return null;
    }

    public final FormView getFormView(int index) {
        // Returns null when there are no form views or the index is past the end of the array.
        return formViews != null && index < formViews.length ? formViews[index] : null;
    }

    public final StyleListView getStyleListView() {
        return styleListView;
    }

    /**
     * Does nothing unless both the group and at least one tab are present. Uses the current
     * tabTextSize and topBarHeight, so buildTabs has to run first.
     */
    public final void setupTabs(TabGroup tabGroup, TabItem[] tabs, int tabIndex, TabChangeListener lis, OnTabClickAgainListener rel) {
        if (tabGroup != null && tabs != null && tabs.length > 0) {
            tabGroup.setTabs(tabs);
            tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
            tabGroup.setTabTextSize(tabTextSize);
            tabGroup.setTabTitleColorStateListResource(R.color.uniform_light_gray_black_selector);
            tabGroup.setTabBackgroundResource(R.drawable.title_selector);
            tabGroup.setTabParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, topBarHeight, 1);
            tabGroup.setTabPadding(ReaderUtils.dpToPixels(8.0F), -1, ReaderUtils.dpToPixels(8.0F), -1);

            tabGroup.setOnTabChangeListener(lis);
            tabGroup.setClickAgainListener(rel);

            // An out-of-range index falls back to the first tab: index 5 with 3 tabs selects tab
            // 0.
            if (tabIndex >= tabs.length || tabIndex < 0) {
                tabIndex = 0;
            }
            tabGroup.setSelectedTabIndex(tabIndex, false);
        }
    }

    /**
     * A null argument only hides the shell and keeps the previous data and views. Otherwise steps
     * run in order: clear old views and listeners, hand old views to the builder, apply TOP_IMG
     * adjustments, reset paging and requests, build one form view per entity, rebuild the top bar,
     * then size the top spacer.
     */
    public final void setStyleData(StyleFormGroup sf) {
        if (sf != null) {
            styleData = sf;
            // 重置View
            if (formContainer != null) {
                // The InLayout variant does not request a layout by itself; the addView calls
                // below do.
                formContainer.removeAllViewsInLayout();
            }
            // Listeners are cleared before the old views go to recycleFormViews, so recycled views
            // no longer call back into this StyleView.
            if (formViews != null) {
                for (FormView v : formViews) {
                    if (v != null) {
                        v.setOnStyleViewMoreListener(null);
                        v.setOnStyleLayoutMoreListener(null);
                    }
                }
            }
            if (styleViewBuilder != null) {
                styleViewBuilder.recycleFormViews(formViews);
            }

            // Must be false before initTopBar runs, or the bar would not be rebuilt for the new
            // data.
            topBarReady = false;

            // 开始处理
            // TOP_IMG
            if (styleData != null) {
                ArrayList<FormEntity> entities = styleData.entities;
                if (entities != null && (!entities.isEmpty())) {
                    for (FormEntity entity : entities) {
                        // Only TOP_IMG entities whose tab button action parses to the "readajax"
                        // name get a record count of 4 and the "specify_type" flag.
                        if (entity != null && entity.style == FormStyle.TOP_IMG && !TextUtils.isEmpty(entity.tabButtonAction)) {
                            NdActionLink nda = NdActionLink.parse(entity.tabButtonAction);
                            if (nda != null && "readajax".equalsIgnoreCase(nda.getName())) {
                                entity.recordCount = 4;
                                putInt("specify_type", 1);
                                putInt("specify_type", 1);
                            }
                        }
                    }
                }
            }
            if (pagination != null) { // 分页数据
                pagination = null;
            }
            if (styleCache != null) { // 取消已有的请求
                styleCache.cancelAll();
            }
            // Hidden until pagination for the new data arrives through updateFooter.
            if (footerView != null) {
                footerView.setVisibility(GONE);
            }
            if (styleData != null && styleViewBuilder != null) { // 创建表单控件
                ArrayList entities = styleData.entities;
                if (entities != null && (!entities.isEmpty())) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    int tabCount = entities.size();
                    // Read once before any view is built so every form view gets the same current
                    // index.
                    int tabIndex = getCurrentTabIndex();
                    formViews = new FormView[tabCount];
                    for (int i = 0; i < tabCount; i++) {
                        FormEntity entity = (FormEntity) entities.get(i);
                        if (entity != null) {
                            FormView formView = styleViewBuilder.obtainFormView(getContext(), entity, entity.style);
                            if (formView != null) {
                                formView.setStyleView(this);
                                formView.setTabIndex(i);
                                formView.setCurTabIndex(tabIndex);
                                formView.setHasNext(hasNext);
                                formView.setModelCode(modelCode);
                                // Each tab gets its own state key by appending its index to this
                                // view's key.
                                formView.setStateKey(getStateKey() + ", tabIndex=" + i);
                                formView.setStyleViewBuilder(styleViewBuilder);
                                formView.setDataPullover(dataPullover);
                                formView.setDrawablePullover(drawablePullover);
                                formView.setOnStyleClickListener(onStyleClickListener);
                                formView.setOnItemStateChangedListener(onItemStateChangedListener);
                                // A new pagination listener per form view, while the layout-more
                                // listener below is shared.
                                formView.setOnStyleViewMoreListener(new StylePaginationListener(this)); // 分页浏览监听
                                formView.setOnStyleLayoutMoreListener(styleLayoutMoreListener); // 加载更多监听
                                Bundle subExtras = null;
                                if (extras != null) {
                                    // Per-tab sub-state lives in extras under "__STAB_<i>"; it is
                                    // created on first use and reused afterwards, so a tab keeps
                                    // its state while the same extras Bundle is used.
                                    String subStateKey = "__STAB_" + i;
                                    Object exTemp = extras.getParcelable(subStateKey);
                                    subExtras = exTemp != null && (exTemp instanceof Parcelable) ? (Bundle) exTemp : null;
                                    if (subExtras == null) {
                                        subExtras = new Bundle();
                                        extras.putParcelable(subStateKey, subExtras); // 子项状态
                                    }
                                    subExtras.putInt("item_sub_position", i);
                                    // Copies the parent's sub-tab index and list position into
                                    // each tab's state; a missing key gives 0.
                                    subExtras.putInt("item_sub_tab_index", extras.getInt("item_sub_tab_index", 0)); // 保存当前TAB项索引
                                    subExtras.putInt("item_position", extras.getInt("item_position", 0));
                                }
                                formView.setExtras(subExtras);
                                // A fresh Bundle per call carrying the list index and the damping
                                // flag for setData.
                                Bundle bundle = new Bundle();
                                bundle.putInt("item_list_index", i);
                                bundle.putBoolean("view_page_support_damping", viewPageDampingSupport);
                                formView.setData(entity, bundle);
                                formContainer.addView(formView, layoutParams);
                                // 只有当前TAB项是显示的
                                formView.setVisibility(tabCount == 1 || i == tabIndex ? VISIBLE : GONE);
                            }
                            // Stored even when null, keeping array positions equal to entity
                            // positions.
                            formViews[i] = formView;
                        }
                    }
                }
            }
            // topBar
            initTopBar(styleData);

            // 设置顶部边距
            if (topPaddingView != null) {
                boolean visible = false;
                // A missing "item_position" gives -1, so the spacer stays hidden unless the
                // position is exactly 0.
                if (extras != null && (extras.getInt("item_position", -1) == 0)) {
                    visible = true;
                }
                if (visible) {
                    android.view.ViewGroup.LayoutParams lp = topPaddingView.getLayoutParams();
                    // 高度 = 顶部边距 - 3dp + 附加边距
                    int topPadding = this.topPadding - ReaderUtils.dpToPixels(3) + topPaddingViewWarp;
                    if (lp != null && lp.height != topPadding) {
                        lp.height = topPadding;
                    }
                }
                topPaddingView.setVisibility(visible ? VISIBLE : GONE);
            }

            // Passes the first-load key to the inherited resetBoolean; isStyleViewFirst reads the
            // same key.
            resetBoolean("is_styleview_frist");
        } else {
            // Hides the whole shell, including bar, forms, footer and divider.
            setShellViewVisibility(GONE);
        }
    }

    /**
     * Shows the bar when there are tabs or the current entity has a button caption. buildTabs runs
     * first because it sets topBarHeight and tabTextSize, which the height assignment and
     * setupTabs use. When shown, the form container gets a -4dp top margin so it overlaps the bar;
     * otherwise the margin is 0.
     */
    private void initTopBar(StyleFormGroup sf) {
        boolean visible = false;
        if (!topBarReady && topBar != null && sf != null) {
            TabItem[] tabItems = buildTabs();
            FormEntity entity = getCurrentEntity();
            // 显示逻辑
            visible |= (tabItems != null && tabItems.length > 0);
            visible |= (entity != null && (!TextUtils.isEmpty(entity.tabButtonCaption)));
            // 重置组件
            TabGroup tabGroup = (TabGroup) topBar.findViewById(R.id.top_tab_group);
            TextView rightInfo = (TextView) topBar.findViewById(R.id.top_label_right);
            if (entity != null) {
                rightInfo.setText(entity.tabButtonCaption); // 切换按钮
                rightInfo.setOnClickListener(new TabButtonClickListener(this));
                visible |= (!TextUtils.isEmpty(entity.tabButtonCaption));
            }
            // True means there is nothing to show, which hides the bar and removes the container
            // overlap.
            boolean success = !visible;
            android.view.ViewGroup.LayoutParams lp = topBar.getLayoutParams();
            if (lp != null) {
                lp.height = topBarHeight;
                topBar.setLayoutParams(lp);
            }
            setupTabs(tabGroup, tabItems, getCurrentTabIndex(), tabChangeListener, tabClickAgainListener);
            // A null entity or null alignType is laid out as LEFT.
            AlignType alignType = entity != null ? entity.alignType : AlignType.LEFT;
            if (tabGroup != null) {
                // LEFT keeps tabs at their natural width behind a fixed left padding and shows the
                // right label; CENTER makes the tab group fill the width and hides the label;
                // RIGHT lets the weighted spacer push the tabs right and hides the label.
                if (alignType == null || alignType == AlignType.LEFT) {
                    setGroupWidth(tabGroup, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    setTopPaddingLeft((int) getResources().getDimension(R.dimen.syt_padding_top_bar_left), 0);
                    rightInfo.setVisibility(VISIBLE);
                } else if (alignType == AlignType.CENTER) {
                    setGroupWidth(tabGroup, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                    setTopPaddingLeft(0, 0);
                    rightInfo.setVisibility(GONE);
                } else if (alignType == AlignType.RIGHT) {
                    setGroupWidth(tabGroup, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    setTopPaddingLeft(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    rightInfo.setVisibility(GONE);
                }
            }
            topBar.setVisibility(success ? GONE : VISIBLE);
            // view主体: 顶部栏显示时上移表单容器
            if (formContainer != null) {
                android.view.ViewGroup.LayoutParams containerLp = formContainer.getLayoutParams();
                if (containerLp != null && containerLp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) containerLp;
                    llp.topMargin = success ? 0 : ReaderUtils.dpToPixels(-4.0F);
                    formContainer.setLayoutParams(llp);
                }
            }
        }
    }

    public final int getFormCount() {
        // Counts array slots, including null ones.
        return formViews == null ? 0 : formViews.length;
    }

    @Override
    protected final boolean isLastChild(int position, int count) {
        // True only for the final position: position 4 of count 5.
        return position == count - 1;
    }

    /**
     * 表单是否等待第一次加载
     */
    public final boolean isStyleViewFirst() {
        // Reads the key reset in setStyleData and returns false when it is absent.
        return getBoolean("is_styleview_frist", false);
    }

    /**
     * 判断TopBar是否需要显示
     */
    public final boolean isTopBarVisible() {
        // False when the bar was set GONE by initTopBar.
        return topBar != null && topBar.getVisibility() == VISIBLE;
    }

    /**
     * Forwards pressed state only to the hit child, not to every child, and tells the list view
     * which view is in motion; after release pressedView is null, so the list view gets null.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        if (pressedView != null) {
            pressedView.setPressed(pressed);
            if (!pressed) {
                pressedView = null;
            }
        }
        if (styleListView != null) {
            styleListView.setMotionView(pressedView);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hit-tests before the superclass sees the event, so pressedView is set before press state
        // is dispatched.
        int action = event.getAction();
        // 计算手指位置对应的目标(最小单元的子View:例如,TEXT IMAGE)
        View childView = getChildView((int) event.getX(), (int) event.getY());
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchPressed = true;
            // Clears a stale press left on a different child before switching to the new one.
            if (pressedView != null && pressedView != childView && pressedView.isPressed()) {
                pressedView.setPressed(false);
            }
            pressedView = childView;
            // Goes through dispatchSetPressed, which passes pressed state to pressedView.
            setPressed(true);
            break;
        case MotionEvent.ACTION_UP:
            // 抬起
            if (pressedView != childView) {
                touchPressed = false;
            }
            break;
        }
        boolean b = super.dispatchTouchEvent(event);
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
        // After the superclass handled the event, release or cancel always removes press state
        // from the tracked child.
        case MotionEvent.ACTION_CANCEL:
            if (pressedView != null) {
                pressedView.setPressed(false);
            }
            break;
        }
        return b;
    }

    /**
     * 取得TOP BAR的高度
     */
    public final int getTopBarHeight() {
        return topBarHeight;
    }

    /**
     * Returns the list view's parent only when it is a StyleLayout, otherwise null.
     */
    public final StyleLayout getStyleLayout() {
        StyleLayout inst = null;
        if (styleListView != null) {
            ViewParent parent = styleListView.getParent();
            if (parent != null && parent instanceof StyleLayout) {
                inst = (StyleLayout) parent;
            }
        }
        return inst;
    }

    @Override
    public final void refresh() {
        if (formViews != null && formViews.length > 0) {
            for (FormView formView : formViews) {
                if (formView != null) {
                    formView.refresh();
                }
            }
            formViews = null;
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (topBar != null) {
            SkinManager.getInstance().applySkin(topBar.findViewById(R.id.top_tab_group));
            SkinManager.getInstance().applyTextSkin(topBar.findViewById(R.id.top_label_right), false);
        }

        if (formViews != null && formViews.length > 0) {
            for (FormView formView : formViews) {
                if (formView != null) {
                    formView.setColorFilter(cf);
                }
            }
        }
    }

    public void setDriverVisibility(int visible) {
        if (driverView != null) {
            driverView.setVisibility(visible);
        }
    }

    /**
     * Uses the passed extras' "item_tabindex" directly, without the focus override. The divider is
     * hidden when data or extras are missing, when the index is past the end, or when the current
     * entity is an OPT_WIDGET_BUTTON with mock type DETAIL_RPRCO; otherwise it is shown.
     */
    public void setDriverVisibility(StyleFormGroup sf, Bundle extras) {
        if (driverView != null) {
            boolean visible = true;
            if (sf != null && (sf.entities != null) && (!sf.entities.isEmpty()) && extras != null) {
                int tabIndex = extras.getInt("item_tabindex", 0);
                ArrayList entities = sf.entities;
                if (entities.size() > tabIndex) {
                    FormEntity entity = (FormEntity) entities.get(tabIndex);
                    visible = (entity == null || entity.style != FormStyle.OPT_WIDGET_BUTTON || StyleHelper.getMockType(entity) != MockType.DETAIL_RPRCO);
                } else {
                    visible = false;
                }
            } else {
                visible = false;
            }
            driverView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Applied only to form views built by the next setStyleData; existing views keep their
     * listener.
     */
    public void setOnStyleLayoutMoreListener(ExtendedPaginationListener l) {
        this.styleLayoutMoreListener = l;
    }

    public void setShellViewVisibility(int visibility) {
        if (shellView != null) {
            shellView.setVisibility(visibility);
        }
    }

    public void setStyleListView(StyleListView styleListView) {
        this.styleListView = styleListView;
    }

    /**
     * Used only when setStyleData next sizes the top spacer.
     */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setTopPaddingViewWarp(int topPaddingViewWarp) {
        this.topPaddingViewWarp = topPaddingViewWarp;
    }

    /**
     * Passed to each form view in its setData bundle, so it applies from the next setStyleData.
     */
    public void setViewPageDampingSupport(boolean viewPageDampingSupport) {
        this.viewPageDampingSupport = viewPageDampingSupport;
    }

    @Override
    public void setVisibility(int visibility) {
        // Skips the superclass call when the visibility is unchanged.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }

}
