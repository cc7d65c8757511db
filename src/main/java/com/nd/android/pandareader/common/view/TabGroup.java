/*
 * Builds a horizontal strip of tab views from an array of TabItem specs. It can also slide a thumb
 * image under the selected tab. setTabs replaces the inner LinearLayout with a new one. It creates
 * a Button for each titled spec and an ImageButton for each untitled one, puts a hidden divider
 * ImageView between neighbours and resets the marked-tab set. It must run before the per-tab
 * setters, which return early while getTabCount is 0. tabWidth is recomputed from the screen's
 * shorter side whenever the spec array or the hidden count changes, and it sizes the thumb. The
 * static helpers move the thumb through the shared fields animatingTabIndex, thumbOffsetX and
 * animateSwitch, while setSelectedTabIndex selects a tab by calling performClick on its view.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nd.android.pandareader.skin.SkinManager;

import java.util.HashSet;

/**
 * A simple frame layout containing two components: A tab layout full of tab
 * spec's (styled Buttons or ImageButtons) and a thumb layout (ImageView) which
 * will sit behind the selected tab spec. It also supports a tab change
 * listener, and animates the thumb layout.
 */
public class TabGroup extends FrameLayout
{
    boolean pending;
    
    /**
     * 缩略图当前所在的TAB页下标
     */
    int animatingTabIndex = -1;
    
    /**
     * 缩略图滚动X坐标
     */
    int thumbOffsetX;
    
    /**
     * 缩略图滚动标志位
     */
    boolean animateSwitch;
    
    /**
     * TAB页宽度
     */
    int tabWidth;
    
    /**
     * 缩略图相关View，可动画或移动
     */
    ImageView thumbView;
    
    /**
     * 选中Tab页下标
     */
    int selectedTabIndex;
    
    /**
     * 隐藏的Tab页数量
     */
    private int hiddenTabCount;
    
    /**
     * 依次储存TAB页相关View
     */
    View[] tabViews;
    
    /**
     * 依次储存 分割View
     */
    private ImageView[] dividerViews;
    
    /**
     * 储存选中时不移动缩略图的TAB页下标
     */
    private HashSet markedTabs;
    
    /**
     * TAB页距离顶部距离
     */
    private int topMargin = 0;
    
    Handler handler = new TabGroupHandler(this);
    
    /**
     * 储存所有TAB页LinearLayout
     */
    private LinearLayout tabLayout;
    
    /**
     * TAB页页面配置
     */
    private TabItem[] tabSpecs;
    
    /**
     * TAB选中时事件监听器
     */
    TabChangeListener tabChangeListener;
    
    /**
     * TAB重复选中时事件监听器
     */
    OnTabClickAgainListener clickAgainListener;
    
    /**
     * Each constructor ends in init, which computes a provisional tabWidth for four tabs before
     * any specs exist.
     */
    public TabGroup(final Context context)
    {
        super(context);
        this.init();
    }
    
    public TabGroup(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.init();
        
    }
    
    public TabGroup(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        this.init();
    }
    
    static int identity(int value)
    {
        return value;
    }
    
    /*
     * Applies text styles
     */
    private static void applyTextStyle(final Button view, final TextStyle textStyle)
    {
        // A null view or style changes nothing; passing a null typeface keeps the default family
        // and applies only the style flags, and NORMAL shares the default branch.
        if (view != null && textStyle != null)
        {
            switch (textStyle)
            {
                case BOLD:
                    view.setTypeface(null, Typeface.BOLD);
                    break;
                case ITALIC:
                    view.setTypeface(null, Typeface.ITALIC);
                    break;
                case BOLD_ITALIC:
                    view.setTypeface(null, Typeface.BOLD_ITALIC);
                    break;
                case NORMAL:
                default:
                    view.setTypeface(null, Typeface.NORMAL);
                    break;
            }
        }
    }
    
    /**
     * 设置TAB文字图标
     * 
     * @param view
     *            : Button类型按钮
     * @param orientation
     *            : 图标位置
     * @param resourceId
     *            : Dawable资源Id
     */
    private static void applyCompoundDrawable(final Button view, DrawablePosition orientation, final int resourceId)
    {
        // An id of 0 or less is treated as no icon and leaves any existing drawable in place; a
        // null position means TOP. Each branch sets all four sides, so only one icon is kept.
        if (resourceId > 0 && view != null)
        {
            if (orientation == null)
            {
                orientation = DrawablePosition.TOP;
            }
            
            switch (orientation)
            {
                case LEFT:
                    view.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
                    break;
                case BOTTOM:
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resourceId);
                    break;
                case RIGHT:
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
                    break;
                case TOP:
                default:
                    view.setCompoundDrawablesWithIntrinsicBounds(0, resourceId, 0, 0);
                    break;
            }
            // 应用皮肤
            SkinManager.getInstance().applyCompoundDrawableSkin(view, false);
        }
    }
    
    /**
     * @hide package-level access only
     */
    final boolean isTabMarked(int index)
    {
        // Before the first setTabs the set is null, so no tab counts as marked.
        return markedTabs != null && markedTabs.contains(Integer.valueOf(index));
    }
    
    /**
     * 将缩略图移动到指定TAB页下方
     */
    static void animateThumbTo(final TabGroup group, final int index)
    {
        // Skipped when the thumb is already headed for this index, when there is no thumb, or when
        // the index is marked, so selecting a marked tab leaves the thumb under the earlier tab.
        if (index != group.animatingTabIndex && group.hasThumbView() && !group.isTabMarked(index))
        {
            int[] location = new int[2];
            // location stays {0, 0} when the index is out of range or the view has not been placed
            // on screen.
            if (group.tabViews != null && index >= 0 && index < group.tabViews.length)
            {
                group.tabViews[index].getLocationOnScreen(location);
            }
            int toX;
            // Uses the tab's on-screen X unless the index is 0 or the view reports 0; the fallback
            // steps by tab width, e.g. tabWidth 270 and index 2 give toX = 540.
            if (index != 0 && location[0] != 0)
            {
                toX = location[0];
            }
            else
            {
                toX = group.tabWidth * index;
            }
            // Horizontal move in absolute pixels from the last recorded offset to toX, with no
            // vertical change.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, group.thumbOffsetX,
                Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            // fillAfter keeps the thumb drawn at toX after the animation ends, since its layout
            // position never changes.
            animation.setFillAfter(true);
            animation.setDuration(group.animateSwitch ? 200 : 0);
            animation.setAnimationListener(new ThumbAnimationListener(group, index));
            group.thumbView.startAnimation(animation);
            // Recorded as soon as the move starts, so a repeat call for the same index during the
            // animation is ignored and the next move starts from toX.
            group.animatingTabIndex = index;
            group.thumbOffsetX = toX;
            // Restores the default, so only the one move after setSelectedTabIndex(..., false) is
            // instant.
            group.animateSwitch = true;
        }
    }
    
    static boolean isHtc802w()
    {
        return "HTC 802w".equals(Build.MODEL);
    }
    
    /**
     * @hide package-level access only
     */
    final boolean hasThumbView()
    {
        return this.thumbView != null;
    }
    
    /*
     * TAB页按钮点击监听器
     */
    private OnClickListener tabClickListener = new TabClickListener(this);
    
    /*
     * Initialization
     */
    private void init()
    {
        // The thumb animates by default until setSelectedTabIndex turns animation off.
        this.animateSwitch = true;
        this.selectedTabIndex = 0;
        this.tabWidth = this.computeTabWidth();
    }
    
    /*
     * 按选中TAB页下标更新各TAB页选中状态
     */
    static void updateTabSelection(final TabGroup group)
    {
        // Marks only the tab at selectedTabIndex as selected and clears every other non-null tab,
        // undoing any extra highlight from highlightTab.
        if (group.getTabCount() > 0)
        {
            for (int i = 0; i < group.tabViews.length; ++i)
            {
                if (group.tabViews[i] != null)
                {
                    group.tabViews[i].setSelected(i == group.selectedTabIndex);
                }
            }
        }
    }
    
    /*
     * 当前显示TAB页发生变化时重新计算缩略图长度
     */
    private void updateThumbWidth()
    {
        this.getContext();
        
        // Runs after tabSpecs or hiddenTabCount changes; it edits the thumb's existing layout
        // params in place and requests a layout so the new width applies.
        this.tabWidth = this.computeTabWidth();
        if (this.thumbView != null)
        {
            
            ViewGroup.LayoutParams thumbParams = this.thumbView.getLayoutParams();
            thumbParams.width = this.tabWidth;
            this.thumbView.requestLayout();
        }
    }
    
    /*
     * 计算TAB宽度
     */
    private int computeTabWidth()
    {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int defaultTabNum = 4;
        // Uses the shorter screen side, so the result is the same in either orientation.
        int minWidthOrHeight = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
        // The width is the shorter side divided by the number of visible tabs, or by 4 before any
        // tabs are set. For example, 1080 / (5 - 1 hidden) = 270. If no tab is visible, the width
        // is 0.
        int visibleTabNum = (this.tabSpecs == null ? defaultTabNum : this.tabSpecs.length) - this.hiddenTabCount;
        return visibleTabNum > 0 ? minWidthOrHeight / visibleTabNum : 0;
    }
    
    /*
     * 不带动画地将缩略图重新放到当前TAB页下方
     */
    static void resetThumbPosition(final TabGroup group)
    {
        // Redraws the thumb under animatingTabIndex with a zero-length animation; unlike
        // animateThumbTo it also runs for the current index and leaves thumbOffsetX and
        // animatingTabIndex as they were.
        if (group.hasThumbView() && !group.isTabMarked(group.animatingTabIndex))
        {
            int[] location = new int[2];
            if (group.tabViews != null && group.animatingTabIndex >= 0 && group.animatingTabIndex < group.tabViews.length)
            {
                group.tabViews[group.animatingTabIndex].getLocationOnScreen(location);
            }
            // The same position rule as animateThumbTo: on-screen X unless the index is 0 or the
            // view reports 0.
            int toX = group.animatingTabIndex != 0 && location[0] != 0 ? location[0] : group.animatingTabIndex * group.tabWidth;
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, group.thumbOffsetX,
                Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            animation.setFillAfter(true);
            animation.setDuration(0L);
            group.thumbView.startAnimation(animation);
        }
    }
    
    /**
     * TAB默认布局参数
     */
    static TabLayoutParams createDefaultTabParams()
    {
        // setTabs uses this for any spec without params; each call returns a new object, so specs
        // never share params that the text setters later write into.
        TabLayoutParams defaultTabParams = new TabLayoutParams((byte) 0);
        defaultTabParams.gravity = Gravity.CENTER_VERTICAL;
        defaultTabParams.weight = 1;
        return defaultTabParams;
    }
    
    /**
     * 获取TAB页数量
     */
    public final int getTabCount()
    {
        // Counts array slots, null ones included; 0 before any setTabs.
        return tabViews != null ? tabViews.length : 0;
    }
    
    /**
     * 可以将多个TAB页标记
     */
    public final void markTabs(final int... tabIndexes)
    {
        // Ignored while markedTabs is null, that is before setTabs, and every later setTabs
        // discards the marks, so they must be applied again after it; duplicates collapse in the
        // set.
        if (tabIndexes != null && tabIndexes.length > 0 && markedTabs != null)
        {
            for (int i = 0, length = tabIndexes.length; i < length; ++i)
            {
                markedTabs.add(Integer.valueOf(tabIndexes[i]));
            }
        }
    }
    
    /**
     * 获取当前选中TAB页下标
     */
    public final int getSelectedTabIndex()
    {
        return selectedTabIndex;
    }
    
    @Override
    public void invalidate()
    {
        super.invalidate();
    }
    
    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty)
    {
        return super.invalidateChildInParent(location, dirty);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }
    
    public void setClickAgainListener(OnTabClickAgainListener listener)
    {
        this.clickAgainListener = listener;
    }
    
    public void setColorFilter(ColorFilter cf)
    {
        // The filter object is never applied; only whether it is null matters: null passes true to
        // the SkinManager calls and a non-null filter passes false.
        boolean applySkin = cf == null;
        
        if (tabViews != null && tabViews.length > 0)
        {
            for (View view : tabViews)
            {
                if (view == null)
                {
                    continue;
                }
                // ImageButton extends ImageView, so image tabs take this branch; Buttons have both
                // their compound drawables and the view itself skinned.
                if (view instanceof ImageView)
                {
                    SkinManager.getInstance().applyImageSkin(view, applySkin);
                }
                else if (view instanceof Button)
                {
                    SkinManager.getInstance().applyCompoundDrawableSkin(view, applySkin);
                    SkinManager.getInstance().applyViewSkin(view, applySkin);
                }
            }
        }
        
        if (this.thumbView != null)
        {
            // The thumb's drawable is skinned directly, then invalidated so it redraws.
            SkinManager.getInstance().applyDrawableSkin(this.thumbView.getDrawable(), applySkin);
            this.thumbView.invalidate();
        }
    }
    
    public void setOnTabChangeListener(TabChangeListener tabChangeListener)
    {
        this.tabChangeListener = tabChangeListener;
        // Only views that exist now get the listener, so this must follow setTabs; a null listener
        // removes click handling from every tab, which also leaves setSelectedTabIndex's
        // performClick with no handler to run.
        if (getTabCount() > 0)
        {
            OnClickListener clickListener = tabChangeListener != null ? tabClickListener : null;
            for (View view : tabViews)
            {
                if (view != null)
                {
                    view.setOnClickListener(clickListener);
                }
            }
        }
    }
    
    /**
     * 设置选中TAB页
     */
    public void setSelectedTabIndex(final int index)
    {
        // Animates the thumb by default.
        this.setSelectedTabIndex(index, true);
    }
    
    public void setSelectedTabIndex(final int index, final boolean animate)
    {
        // This form always fires the click.
        this.setSelectedTabIndex(index, true, animate);
    }
    
    public void setSelectedTabIndex(final int index, final boolean fireEvent, final boolean animate)
    {
        // Out-of-range indexes and null tab slots are ignored without changing anything.
        if (getTabCount() > 0 && index >= 0 && this.tabViews.length > index && this.tabViews[index] != null)
        {
            // Kept for the next animateThumbTo, which resets it to true after one move.
            animateSwitch = animate;
            // setThumbDrawableResource creates the thumb INVISIBLE; an animated selection makes it
            // visible here, while a non-animated one leaves its visibility alone.
            if (animateSwitch && thumbView != null && thumbView.getVisibility() != VISIBLE)
            {
                thumbView.setVisibility(VISIBLE);
            }
            
            // With fireEvent false only animateSwitch changes; selection state, thumb position and
            // listeners are left as they were.
            if (fireEvent)
            {
                // Selection goes through the tab's click listener, the same path as a tap.
                this.tabViews[index].performClick();
            }
        }
    }

    /**
     * 设置TAB按钮背景样式
     */
    public void setTabBackgroundResource(int resId)
    {
        if (getTabCount() <= 0)
        {
            return;
        }
        // Null tab slots are skipped by the per-index overload.
        for (int i = 0, length = tabViews.length; i < length; ++i)
        {
            setTabBackgroundResource(i, resId);//所有TAB都同一样式
        }
    }
    
    /**
     * 设置TAB按钮背景样式
     */
    public void setTabBackgroundResource(int index, int resId)
    {
        if (getTabCount() <= 0 || index < 0 || tabViews.length <= index || tabViews[index] == null)
        {
            return;
        }
        tabViews[index].setBackgroundResource(resId);
    }
    
    /**
     * 设置TAB按钮文字图标
     */
    public void setTabCompoundDrawable(int index, DrawablePosition orientation, int resId)
    {
        // An id of 0 or less is ignored rather than clearing the icon.
        if (getTabCount() > 0 && index >= 0 && this.tabViews.length > index && resId > 0)
        {
            // Titled tabs are Buttons and get the icon on the given side; untitled tabs are
            // ImageButtons, whose image is replaced and the position ignored.
            if (tabViews[index] instanceof Button)
            {
                TabGroup.applyCompoundDrawable((Button) this.tabViews[index], orientation, resId);
            }
            else if (tabViews[index] instanceof ImageButton)
            {
                ((ImageButton) this.tabViews[index]).setImageResource(resId);
                SkinManager.getInstance().applyImageSkin(tabViews[index], false);
            }
        }
    }
    
    /**
     * 设置TAB按钮文字和图标间距
     */
    public void setTabCompoundPadding(final int padding)
    {
        if (getTabCount() <= 0)
        {
            return;
        }
        for (View view : tabViews)
        {
            // ImageButton tabs are skipped because only Buttons have compound drawables.
            if (view != null && view instanceof Button)
            {
                ((Button) view).setCompoundDrawablePadding(padding);
            }
        }
    }
    
    /**
     * 设置TAB分割线
     */
    public void setTabDividerResource(int resId)
    {
        // An id of 0 or less hides every divider without clearing its image; a positive id shows
        // all of them.
        if (dividerViews != null && dividerViews.length > 0)
        {
            for (ImageView view : dividerViews)
            {
                if (view != null)
                {
                    if (resId > 0)
                    {
                        view.setImageResource(resId);
                        view.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    
    /**
     * 设置TAB分割线
     */
    public void setTabDividerResource(int resId, int width)
    {
        if (dividerViews != null && dividerViews.length > 0)
        {
            for (ImageView view : dividerViews)
            {
                if (view != null)
                {
                    // A divider is shown only when both the id and the width are positive; the
                    // width is written into the divider's existing layout params.
                    if (resId > 0 && width > 0)
                    {
                        view.getLayoutParams().width = width;
                        view.setImageResource(resId);
                        view.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    
    /**
     * 设置TAB按钮内边距
     */
    public void setTabPadding(final int left, final int top, final int right, final int bottom)
    {
        if (getTabCount() <= 0)
        {
            return;
        }
        for (int i = 0, length = this.tabViews.length; i < length; ++i)
        {
            this.setTabPadding(i, left, top, right, bottom);
        }
    }
    
    /**
     * 设置TAB按钮内边距
     */
    public void setTabPadding(final int index, final int left, final int top, final int right, final int bottom)
    {
        if (getTabCount() <= 0 || index < 0 || this.tabViews.length <= index || this.tabViews[index] == null)
        {
            return;
        }
        // -1 on any side keeps that side's current padding, e.g. setTabPadding(i, -1, 8, -1, 8)
        // changes only top and bottom.
        this.tabViews[index].setPadding(
            left == -1 ? this.tabViews[index].getPaddingLeft() : left,
            top == -1 ? this.tabViews[index].getPaddingTop() : top,
            right == -1 ? this.tabViews[index].getPaddingRight() : right,
            bottom == -1 ? this.tabViews[index].getPaddingBottom() : bottom);
    }
    
    /**
     * 设置TAB布局参数
     */
    public void setTabParams(final int width, final int height, final int weight)
    {
        if (getTabCount() <= 0)
        {
            return;
        }
        for (int i = 0, length = this.tabViews.length; i < length; ++i)
        {
            this.setTabParams(i, width, height, weight);
        }
    }
    
    /**
     * 设置TAB布局参数
     */
    public void setTabParams(final int index, final int width, final int height, final int weight)
    {
        
        if (getTabCount() > 0 && index >= 0 && this.tabViews.length > index && this.tabViews[index] != null)
        {
            
            TabLayoutParams layoutParams = (TabLayoutParams) this.tabViews[index].getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.weight = weight;
            
            // The params were edited in place, so a new layout pass is requested for them to
            // apply.
            this.requestLayout();
            this.invalidate();
        }
    }
    
    /**
     * 设置TAB按钮文字大小
     */
    public void setTabTextSize(final int textSize)
    {
        // Sizes are in sp; 0 or less is ignored.
        if (textSize <= 0 || getTabCount() <= 0)
        {
            return;
        }
        for (int i = 0, length = this.tabViews.length; i < length; ++i)
        {
            this.setTabTextSize(i, textSize);
        }
    }
    
    /**
     * 设置TAB按钮文字大小
     */
    public void setTabTextSize(int index, int textSize)
    {
        if (textSize <= 0 || getTabCount() <= 0 || index < 0 || this.tabViews.length <= index)
        {
            return;
        }
        // ImageButton tabs have no text and are skipped.
        if (this.tabViews[index] instanceof Button)
        {
            ((Button) this.tabViews[index]).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Writing the size back to the spec means a later setTabs with the same specs
            // recreates the tab at this size.
            if (this.tabSpecs[index].layoutParams != null)
            {
                tabSpecs[index].layoutParams.textSize = textSize;
            }
        }
    }
    
    /**
     * 设置TAB按钮文字样式
     */
    public void setTabTextStyle(int index, TextStyle textStyle)
    {
        if (textStyle == null || getTabCount() <= 0 || index < 0 || this.tabViews.length <= index || this.tabViews[index] == null)
        {
            return;
        }
        if (this.tabViews[index] instanceof Button)
        {
            TabGroup.applyTextStyle(((Button) this.tabViews[index]), textStyle);
            // Stored on the spec like the text size, so a later setTabs with the same specs keeps
            // the style.
            if (this.tabSpecs[index].layoutParams != null)
            {
                tabSpecs[index].layoutParams.textStyle = textStyle;
            }
        }
    }
    
    /**
     * 设置TAB按钮文字样式
     */
    public void setTabTextStyle(TextStyle textStyle)
    {
        if (textStyle == null || getTabCount() <= 0)
        {
            return;
        }
        for (int i = 0, length = this.tabViews.length; i < length; ++i)
        {
            this.setTabTextStyle(i, textStyle);
        }
    }
    
    /**
     * 设置TAB按钮文字颜色
     */
    public void setTabTitleColorStateList(final int index, final ColorStateList colorStateList)
    {
        if (colorStateList == null || getTabCount() <= 0 || index < 0 || index >= this.tabViews.length || this.tabViews[index] == null)
        {
            return;
        }
        if (this.tabViews[index] instanceof Button)
        {
            ((Button) this.tabViews[index]).setTextColor(colorStateList);
        }
    }
    
    /**
     * 设置TAB按钮文字颜色
     */
    public void setTabTitleColorStateList(final ColorStateList colorStateList)
    {
        if (colorStateList == null || getTabCount() <= 0)
        {
            return;
        }
        for (int i = 0, length = this.tabViews.length; i < length; ++i)
        {
            this.setTabTitleColorStateList(i, colorStateList);
        }
    }
    
    /**
     * 设置TAB按钮文字颜色
     */
    public void setTabTitleColorStateListResource(final int resId)
    {
        this.setTabTitleColorStateList(this.getResources().getColorStateList(resId));
    }
    
    /**
     * 设置TAB按钮文字颜色
     */
    public void setTabTitleColorStateListResource(final int index, final int resId)
    {
        this.setTabTitleColorStateList(index, this.getResources().getColorStateList(resId));
    }
    
    /**
     * 设置TAB按钮可见性
     */
    public void setTabVisibility(int index, int visibility)
    {
        if (getTabCount() <= 0 || index < 0 || this.tabViews.length <= index)
        {
            return;
        }
        this.tabViews[index].setVisibility(visibility);
        // Divider i follows tab i, so hiding the last tab leaves the divider before it unchanged.
        if (index < this.tabViews.length - 1)
        {
            this.dividerViews[index].setVisibility(visibility);
        }
        
        // Counted over every tab instead of adjusted by one, so repeating a call doesn't
        // double-count; INVISIBLE counts as hidden just like GONE.
        this.hiddenTabCount = 0;
        for (View view : tabViews)
        {
            if (view != null && view.getVisibility() != View.VISIBLE)
            {
                this.hiddenTabCount++;
            }
        }
        // Resizes the thumb for the new per-tab width; its position is not moved here.
        this.updateThumbWidth();
    }
    
    /**
     * 设置TAB页面信息实体
     */
    public void setTabs(TabItem... tabSpecs)
    {
        // Removes the old strip so repeated calls replace the row of tabs instead of stacking one
        // over another; any thumb view stays.
        if (this.tabLayout != null && this.indexOfChild(this.tabLayout) != -1)
        {
            this.removeView(this.tabLayout);
        }
        this.tabSpecs = tabSpecs;
        // tabWidth is recomputed from the spec count alone, before any views exist.
        this.updateThumbWidth();
        
        LinearLayout tabLayout = new LinearLayout(this.getContext());
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // Full width, wrapped height, centred vertically in the frame.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        frameLayoutParams.topMargin = topMargin;
        // Added after any existing thumb, so the frame draws the tabs over it.
        this.addView(tabLayout, frameLayoutParams);
        
        if (this.tabSpecs != null && this.tabSpecs.length > 0)
        {
            this.tabViews = new View[this.tabSpecs.length];
            if (this.tabSpecs.length > 1)
            {
                this.dividerViews = new ImageView[this.tabSpecs.length - 1];
            }
            // One params object shared by every divider: wrapped width, full height.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
            
            for (int i = 0; i < this.tabSpecs.length; ++i)
            {
                // A null spec leaves tabViews[i] null and, below the last index, no divider in
                // that slot.
                if (this.tabSpecs[i] == null)
                {
                    continue;
                }
                // Missing params are filled in on the spec itself, so generateTabView can read
                // textSize, textStyle and drawablePosition from it.
                if (this.tabSpecs[i].layoutParams == null)
                {
                    this.tabSpecs[i].layoutParams = TabGroup.createDefaultTabParams();
                }
                // 创建 TAB页按钮
                tabViews[i] = generateTabView(i);
                // Children alternate tab, divider, tab, so with no null specs tab i is child 2 *
                // i.
                tabLayout.addView(tabViews[i], tabSpecs[i].layoutParams);
                
                // 创建 Divider 部分
                if (i < this.tabSpecs.length - 1)
                {
                    ImageView dividerView = new ImageView(this.getContext());
                    dividerView.setScaleType(ScaleType.FIT_XY);
                    dividerView.setVisibility(View.GONE);
                    dividerViews[i] = dividerView;
                    tabLayout.addView(this.dividerViews[i], llParams);
                }
            }
        }
        this.tabLayout = tabLayout;
        
        // Every call drops the previous marks and starts an empty set sized for the new tabs.
        if (markedTabs != null)
        {
            markedTabs.clear();
            markedTabs = null;
        }
        markedTabs = new HashSet(tabSpecs.length);
    }
    
    private View generateTabView(int index)
    {
        // Returns null for an out-of-range index; setTabs calls it only for non-null specs.
        if (tabSpecs == null || index < 0 || index >= tabSpecs.length)
        {
            return null;
        }
        View view;
        // A null or empty title gives an image-only ImageButton; otherwise a Button with centred
        // text and the icon as a compound drawable.
        if (TextUtils.isEmpty(tabSpecs[index].title))
        {
            // No attributes and a defStyle of 0 mean the platform button style is not applied to
            // the tab.
            view = new ImageButton(getContext(), null, 0);
            ((ImageButton) view).setScaleType(ScaleType.CENTER);
            ((ImageButton) view).setImageResource(tabSpecs[index].iconResId);
        }
        else
        {
            view = new Button(getContext(), null, 0);
            ((Button) view).setGravity(Gravity.CENTER);//居中
            ((Button) view).setLineSpacing( 
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, this.getResources().getDisplayMetrics()), 1);//行间距
            ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, tabSpecs[index].layoutParams.textSize);//设置文字大小
            TabGroup.applyTextStyle(((Button) view), tabSpecs[index].layoutParams.textStyle);
            ((Button) view).setText(tabSpecs[index].title);
            TabGroup.applyCompoundDrawable(((Button) view), tabSpecs[index].layoutParams.drawablePosition, tabSpecs[index].iconResId);
        }
        // The id equals the tab index, so a view's index can be read back from getId().
        view.setId(index);
        return view;
    }
    
    /**
     * 设置缩略图标资源ID
     */
    public void setThumbDrawableResource(int resId)
    {
        // 0 removes and drops the thumb, after which thumb moves and setColorFilter skip it.
        if (resId == 0)
        {
            if (this.thumbView != null && this.indexOfChild(this.thumbView) != -1)
            {
                this.removeView(this.thumbView);
            }
            this.thumbView = null;
        }
        else
        {
            // The thumb is created only once, INVISIBLE and tabWidth wide; later calls just swap
            // its drawable.
            if (this.thumbView == null)
            {
                ImageView thumbView = new ImageView(this.getContext());
                thumbView.setScaleType(ScaleType.FIT_XY);
                thumbView.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.tabWidth, FrameLayout.LayoutParams.FILL_PARENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                this.addView(thumbView, layoutParams);
                this.thumbView = thumbView;
            }
            this.thumbView.setImageDrawable(resId != 0 ? this.getResources().getDrawable(resId) : null);
            // A thumb added after setTabs would otherwise be the last child and draw over the
            // tabs.
            if (this.tabLayout != null)
            {
                // Ensure that any thumb images appear "below"
                this.tabLayout.bringToFront();
            }
        }
    }
    
    /**
     * 设置TAB页距离顶部距离
     */
    public void setTopMargin(int topMargin)
    {
        // Stored only; it takes effect at the next setTabs.
        this.topMargin = topMargin;
    }
    

    /** Shows the tab's title in its selected state; the selected tab and the listeners are left alone. */
    public void highlightTab(int index)
    {
        // Other tabs keep their selected state, so two tabs can look selected until
        // updateTabSelection runs.
        if (getTabCount() > 0 && index >= 0 && index < getTabCount() && tabViews[index] != null)
        {
            tabViews[index].setSelected(true);
        }
    }
}
