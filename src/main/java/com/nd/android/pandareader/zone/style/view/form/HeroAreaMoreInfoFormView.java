/*
 * Lays out hero entries from a FormEntity as a two-column grid inside a vertical LinearLayout, and
 * grows that grid in place as more pages arrive. onDataBound builds or extends contentLayout
 * according to the inherited state. NONE starts a fresh grid and installs it as the layout view,
 * APPEND adds a row divider and new rows after the existing children, and REMOVE leaves the grid
 * untouched. The first bound batch that reports more records than it carries creates the
 * pagination object, which onDataChanged then hands to one of two more-listeners. Each grid cell
 * is either a StyleHeroView made by createHeroView or an empty LinearLayout placeholder.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nd.android.pandareader.zone.style.view.FormAction;
import com.nd.android.pandareader.zone.style.view.HeroHintLevel;
import com.nd.android.pandareader.zone.style.view.StyleHeroView;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.NdDataConst.FormStyle;
import com.nd.netprotocol.NdDataConst.HeroAreaType;

import java.util.ArrayList;

/**
 * 英雄区样式[更多资料]样式视图<br/>
 */
public class HeroAreaMoreInfoFormView extends HeroAreaBaseFormView
{
    /**
     * Paging state, built once from the first batch that has more records than items. reset clears
     * it and onDataChanged passes it to the more-listeners, so it stays null when every record fit
     * in one batch.
     */
    private BaseNdData.ExtendPagination pagination;
    /**
     * Grid container kept across binds so APPEND can add rows to it. Its children alternate row,
     * row divider, row, with no divider after the last row.
     */
    private LinearLayout contentLayout;

    public HeroAreaMoreInfoFormView(Context context)
    {
        super(context);
    }

    public HeroAreaMoreInfoFormView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** 英雄区样式 */
    @Override
    public final Enum getStyle()
    {
        return HeroAreaType.HERO_MORE_INFO;
    }

    /** 重置视图 */
    @Override
    public final void reset()
    {
        super.reset();

        // Clearing pagination lets the next bind rebuild it from fresh counts.
        pagination = null;
    }

    /** 数据绑定接口 */
    @Override
    protected final void onDataBound(Object data, Bundle extras)
    {
        super.onDataBound(data, extras);

        View layoutV = null;

        //数据处理
        if (null != data && (data instanceof FormEntity))
        {
            FormEntity formEntity = (FormEntity)data;
            // A NONE bind starts over: dropping the old container forces a new one to be built
            // below, while APPEND and REMOVE add to or leave the current one.
            if (state == FormAction.NONE)
            {
                contentLayout = null;
            }

            // Only DETAIL_HERO entities with at least one item change the grid; any other entity
            // still reaches layoutV as the current, possibly null, container.
            if (null != formEntity && formEntity.style == FormStyle.DETAIL_HERO
                    && null != formEntity.dataItemList && !formEntity.dataItemList.isEmpty())
            {
                ArrayList<StyleForm> dataItemList = formEntity.dataItemList;
                int count = dataItemList.size();
                // More pages exist when the server total exceeds this batch, e.g. recordCount 10
                // with 4 items.
                boolean bHasMore = formEntity.recordCount > count;
                //是否还有更多
                if (bHasMore && null == pagination)
                {
                    // Created only the first time, so pageSize keeps the first batch's size (4 in
                    // the example above) and pageIndex starts at 1; later batches do not overwrite
                    // it.
                    pagination = new BaseNdData.ExtendPagination();
                    pagination.tabIndex = 0;
                    pagination.pageIndex = 1;
                    pagination.pageSize = count;
                    pagination.recordNum = formEntity.recordCount;
                    pagination.listButtonAction = formEntity.listButtonAction;
                    pagination.formView = HeroAreaMoreInfoFormView.this;
                }

                DisplayMetrics dm = getResources().getDisplayMetrics();
                if (null == contentLayout)
                {
                    contentLayout = new LinearLayout(getContext());
                    contentLayout.setOrientation(LinearLayout.VERTICAL);
                    contentLayout.setGravity(Gravity.CENTER_VERTICAL);

                    //[更多资料]样式英雄区内容视图内边距
                    int paddingLeft = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, dm) + 0.5);
                    // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5,
                    // 13dp is 19.5 and becomes 20 px left and right, and 15dp is 22.5 and becomes
                    // 23 px top and bottom.
                    int paddingTop = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, dm) + 0.5);
                    contentLayout.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                }

                //row layout params
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                //row-divider layout param
                LinearLayout.LayoutParams rowDividerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Row dividers are empty LinearLayouts whose only job is a 25dp vertical gap
                // between rows.
                rowDividerLp.height = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, dm) + 0.5);

                //cell layout param
                LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Equal weight on both cells gives them equal shares of the row beside the fixed
                // column gap.
                cellLp.weight = 1;

                //column-divider layout param
                LinearLayout.LayoutParams columnDividerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final int COLUMN_DIVIDER_WIDTH = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, dm) + 0.5);
                // The 13dp column gap matches the container's horizontal padding.
                columnDividerLp.width = COLUMN_DIVIDER_WIDTH;

                //计算出总行数
                final int ROW_COUNT = (count%2 == 0) ? (count/2) : (count/2 + 1);
                // ROW_COUNT rounds count/2 up, e.g. 5 items need 3 rows with the last right cell
                // empty. A REMOVE bind skips all grid building.
                if (state != FormAction.REMOVE)
                {
                    // AppendedCount is used as the number of children already in contentLayout, so
                    // AppendedIndex addresses the last child, which is a row because no divider
                    // follows the last row.
                    final int AppendedCount = getAppendedCount(contentLayout);
                    final int AppendedIndex = AppendedCount - 1;
                    //查看是否还有StyleHeroView未加载
                    if (null != contentLayout && AppendedIndex >= 0)
                    {
                        View dividerV = contentLayout.getChildAt(AppendedIndex);
                        if (null != dividerV && (dividerV instanceof LinearLayout))
                        {
                            LinearLayout dividerLayoutV = (LinearLayout)dividerV;
                            // A row has exactly three children: left cell, column gap, right cell.
                            // If the right cell is not a StyleHeroView, it is the empty
                            // placeholder from an odd-sized earlier batch and is replaced with a
                            // hero view from this batch.
                            if (dividerLayoutV.getChildCount() == 3)
                            {
                                View heroV = dividerLayoutV.getChildAt(2);
                                if (null != heroV && !(heroV instanceof StyleHeroView))
                                {
                                    // removeViewInLayout drops the placeholder without requesting
                                    // layout on its own; the addView below requests it.
                                    dividerLayoutV.removeViewInLayout(heroV);

                                    //添加未加载的StyleHeroView
                                    LinearLayout.LayoutParams heroViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    heroViewLp.weight = 1;
                                    // Right-hand item of the last row: row (AppendedIndex/2)*2+1,
                                    // e.g. AppendedIndex 4 is row 2 and takes item 5. The index
                                    // runs over this batch's list, so it assumes the list still
                                    // covers earlier rows.
                                    StyleForm styleForm = dataItemList.get(((AppendedIndex >> 1) << 1) + 1);
                                    if (null != styleForm && (styleForm instanceof FormEntity.StyleForm10))
                                    {
                                        FormEntity.StyleForm10 styleForm10 = (FormEntity.StyleForm10)styleForm;
                                        if (null != createHeroView(styleForm10))
                                            dividerLayoutV.addView(createHeroView(styleForm10), heroViewLp);
                                    }
                                }
                            }
                        }
                    }

                    // With R rows there are 2R - 1 children, so (2R - 1 + 1) >> 1 = R is the first
                    // new row index; e.g. 5 children give row 3, and an empty container with count
                    // 0 gives row 0.
                    int firstRowIndex = (AppendedCount + 1) >> 1;  //下标为firstRowIndex的行是新增的，需要增加分隔cell及StyleForm10
                    //追加时先添加一行行分隔row divider
                    if (state == FormAction.APPEND)
                    {
                        // The old last row had no trailing divider, so appending first adds the
                        // divider that separates it from the new rows.
                        LinearLayout dividerLayoutV = new LinearLayout(getContext());
                        contentLayout.addView(dividerLayoutV, rowDividerLp);
                    }
                    //新增的行下标从firstRowIndex至ROW_COUNT - 1
                    for (int r = firstRowIndex; r < ROW_COUNT; r++)
                    {
                        LinearLayout rowLayoutV = new LinearLayout(getContext());
                        rowLayoutV.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayoutV.setGravity(Gravity.CENTER_VERTICAL);
                        contentLayout.addView(rowLayoutV, rowLp);
                        for (int n = 0; n < 2; n++)
                        {
                            // cellIndex 2r + n walks the list in row-major order, e.g. row 2 takes
                            // items 4 and 5.
                            final int cellIndex = (r << 1) + n;
                            View cellV = null;
                            // A cell past the end of the list, such as the right cell of an odd
                            // final row, stays an empty placeholder so the left cell still takes
                            // only half the width.
                            if (cellIndex < count)
                            {
                                StyleForm styleForm = dataItemList.get(cellIndex);
                                if (null != styleForm && (styleForm instanceof FormEntity.StyleForm10))
                                {
                                    FormEntity.StyleForm10 styleForm10 = (FormEntity.StyleForm10)styleForm;
                                    cellV = createHeroView(styleForm10);
                                }
                            }

                            // Non-StyleForm10 items and a null from createHeroView also fall back
                            // to an empty LinearLayout, keeping the three-child row shape that the
                            // refill step above depends on.
                            if (null == cellV)
                                cellV = new LinearLayout(getContext());
                            rowLayoutV.addView(cellV, cellLp);

                            //添加最后一个CellView时不添加CellDividerView
                            if (n != 1)
                            {
                                LinearLayout dividerLayoutV = new LinearLayout(getContext());
                                rowLayoutV.addView(dividerLayoutV, columnDividerLp);
                            }
                        }
                        //非最后一行时添加行分隔row-divider
                        if (r != (ROW_COUNT - 1))
                        {
                            LinearLayout dividerLayoutV = new LinearLayout(getContext());
                            contentLayout.addView(dividerLayoutV, rowDividerLp);
                        }
                    }
                }
            }
            layoutV = contentLayout;
        }

        // Only a NONE bind installs the container as this view's content; APPEND and REMOVE change
        // an already installed container in place. layoutV is null when the data was not a
        // FormEntity.
        if (state == FormAction.NONE)
        {
            //layout param
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            setLayoutView(layoutV, lp);
        }
    }

    /** 数据变更接口 */
    @Override
    public final void onDataChanged(Object data, Bundle extras)
    {
        super.onDataChanged(data, extras);

        // Only a NONE change reports paging. hasNext picks the view-level listener, otherwise the
        // layout-level one is used, and the chosen listener gets the current pagination (null if
        // the first batch held every record) followed by onLoading(false).
        if (state == FormAction.NONE)
        {
            if (hasNext)
            {
                if (null != styleViewMoreListener)
                {
                    styleViewMoreListener.onPagination(pagination);
                    styleViewMoreListener.onLoading(false);
                }
            }
            else
            {
                if (null != styleLayoutMoreListener)
                {
                    styleLayoutMoreListener.onPagination(pagination);
                    styleLayoutMoreListener.onLoading(false);
                }
            }
        }
    }

    /** [资料部]创建一个英雄视图 */
    private View createHeroView(FormEntity.StyleForm10 styleForm)
    {
        // Returns null for a missing form or one whose heroAreaType is not HERO_MORE_INFO, and the
        // caller then uses an empty cell.
        if (null == styleForm || (styleForm.heroAreaType != HeroAreaType.HERO_MORE_INFO))
        {
            return null;
        }

        StyleHeroView heroV = new StyleHeroView(getContext());
        heroV.setDrawableObserver(drawableObserver);
        heroV.setDrawablePullover(drawablePullover);
        // heroStar drives both the hint level style and the hint text.
        heroV.setStyle(HeroHintLevel.fromValue(styleForm.heroStar));
        heroV.setHint(styleForm.heroStar);
        heroV.setAvatarUrl(styleForm.img);
        // The avatar is clickable only when the form carries a user-name link.
        if (!TextUtils.isEmpty(styleForm.userNameHref))
        {
            heroV.setOnAvatarClickListener(new UserNameClickListener(HeroAreaMoreInfoFormView.this, styleForm));
        }
        heroV.setUserAccount(styleForm.userAccount);
        heroV.setStatInfo(styleForm.statInfo);
        heroV.setLevel(styleForm.heroLevelImg, 0);

        attachView(heroV, 128);
        return heroV;
    }
}
