/*
 * Renders a list of mixed book entries from a WIN_MIX FormEntity, or one entry from a single
 * StyleForm4. Each entry has a cover, title, subtitle, rating, stats, update line, introduction
 * and an optional right-hand info or icon panel; empty or unusable data gets a placeholder
 * instead. onDataBound reads the inherited state to rebuild the list (NONE), append only rows not
 * yet shown (APPEND) or clear it (REMOVE), building rows with createMixView. onDataChanged then
 * reports the pagination object to a more-listener and resets state to NONE, while onPrepare drops
 * that pagination. getChildView hit-tests touches so taps on a row's right panel reach that panel
 * rather than the row.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.view.ILinearLayout;
import com.nd.android.pandareader.common.view.PressedDispatchListener;
import com.nd.android.pandareader.common.view.SmartTextView;
import com.nd.android.pandareader.common.view.StriketTextView;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.android.pandareader.zone.style.view.FormAction;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.IconView;
import com.nd.android.pandareader.zone.style.view.PageDirection;
import com.nd.android.pandareader.zone.style.view.StyleBookCoverView;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

import java.util.List;

public class StyleWinMixFormView extends FormView
{
    /**
     * Vertical container holding one view per item. It is kept across binds so APPEND and REMOVE
     * can change it in place, and discarded when a bind runs in NONE state.
     */
    private LinearLayout listContainer;
    /**
     * Paging details built on the first bind whose record count exceeds the items received.
     * onPrepare clears it, and onDataChanged passes it, possibly null, to the more-listeners.
     */
    private BaseNdData.ExtendPagination extendPagination;
    /**
     * Shared pressed-state dispatch listener given to every row's ILinearLayout root.
     */
    private PressedDispatchListener pressedListener = new MixFormViewListener(this);

    /**
     * Square size in pixels for subtitle icons, read from resources in onDataBound before any row
     * is built.
     */
    private int iconSize;
    /**
     * Set true at the start of each getChildView call, and false only when the touch lands on a
     * row's visible right info text or on its right icon.
     */
    boolean hitRightPanel;

    public StyleWinMixFormView(Context context)
    {
        super(context);
    }

    public StyleWinMixFormView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * Inflates one row and fills each optional part only when its field is non-empty, making that
     * part visible; returns null when the item is null. When isLast is true the row's bottom
     * divider is hidden.
     */
    private View createMixView(FormEntity.StyleForm4 value2, boolean isLast)
    {
        View itemParent = null;
        if (value2 != null)
        {
            // The right panel is shown when either the right info text or the right icon URL is
            // present. This choice picks the layout and gates the right-panel and top/bottom
            // handling below.
            boolean isRightPanelShow = !(TextUtils.isEmpty(value2.rightInfo) && TextUtils.isEmpty(value2.rightIcon));

            if (isRightPanelShow)
            {
                itemParent = View.inflate(getContext(), R.layout.style_win_mix, null);
            } else
            {
                itemParent = View.inflate(getContext(), R.layout.style_win_mix1, null);
            }

            // Both row layouts must have an ILinearLayout root, or this cast fails.
            ILinearLayout currLayout = (ILinearLayout)itemParent;

            currLayout.setOnDispatchSetPressedListener(pressedListener);

            String img = value2.img;
            if(itemParent != null)
            {
	            StyleBookCoverView bookCoverView = (StyleBookCoverView)itemParent.findViewById(R.id.cover);
	            if (!TextUtils.isEmpty(img) && (bookCoverView != null))
	            {
	            	bookCoverView.setDrawablePullover(drawablePullover);
	            	bookCoverView.setImageUrl(img);
                    // Each layout gets its own params class: LinearLayout params for the
                    // right-panel layout, RelativeLayout params otherwise, both with the same
                    // right margin. The type must match the cover's parent in that layout.
                    if (isRightPanelShow){
	            		LinearLayout.LayoutParams  pParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            		pParams.rightMargin = (int) getResources().getDimension(R.dimen.book_list_padding);
	            		bookCoverView.setLayoutParams(pParams);
	            	}
	            	else {
	            		RelativeLayout.LayoutParams  relative = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            		relative.rightMargin = (int) getResources().getDimension(R.dimen.book_list_padding);
	            		bookCoverView.setLayoutParams(relative);
	            	}
	            	attachView(bookCoverView, 128);
	            	bookCoverView.setVisibility(View.VISIBLE);
	            }
            }

            String value1 = value2.title;
            if(itemParent != null)
            {
	            TextView textView = (TextView)itemParent.findViewById(R.id.title);
	            if (!TextUtils.isEmpty(value1) && (textView != null))
	            {
	            	textView.setText(StyleHelper.trimLineBreaks(value1));
	            	attachView(textView, 2);
	            	textView.setVisibility(View.VISIBLE);
	            }
            }

            String value = value2.subTitle;
            if(itemParent != null)
            {
	            TextView subTextView = (TextView)itemParent.findViewById(R.id.subTitle);
	            if (!TextUtils.isEmpty(value) && subTextView != null)
	            {
	            	subTextView.setText(StyleHelper.toHtmlWithImages(value, drawablePullover));
                    attachView(subTextView, 2);
                    subTextView.setVisibility(View.VISIBLE);
	            }
            }

            String value3 = value2.subTitleIcon;
            // The subtitle icon is set only when an image loader is available, and is sized
            // iconSize by iconSize.
            if((itemParent != null)&&(drawablePullover!=null))
            {
	            IconView iconView = (IconView)itemParent.findViewById(R.id.subTitleIcon);
	            if (iconView!=null && !TextUtils.isEmpty(value3))
	            {
	            	iconView.setDrawablePullover(drawablePullover);
                    iconView.setIconShape(iconSize, iconSize);
	            	iconView.setIcon(value3);
	            	iconView.setVisibility(View.VISIBLE);
	            }
            }
            String value4 = value2.star;
            if(itemParent!= null)
            {
	            RatingBar starBarView = (RatingBar)itemParent.findViewById(R.id.star);
	            if (!TextUtils.isEmpty(value4) && (starBarView != null))
	            {
	            	// The star text must parse as a float, for example "4.5", since parseFloat
	            	// throws on anything else.
	            	starBarView.setRating(Float.parseFloat(value4));
	            	attachView(starBarView, 128);
                    starBarView.setVisibility(View.VISIBLE);
	            }
            }

            value = value2.statInfo;
            if(itemParent!=null)
            {
	            StriketTextView statTextView = (StriketTextView)itemParent.findViewById(R.id.starInfo);
	            if (!TextUtils.isEmpty(value) && (statTextView != null))
	            {
                    StyleHelper.appendStrikeText(statTextView, value, drawablePullover);
                    attachView(statTextView, 2);
                    statTextView.setVisibility(View.VISIBLE);
	            }
            }

            // Line budget for the introduction: 3 by default, 2 when a rating or stat line is
            // present, then one less when an update line is present, giving 1 to 3 lines. For
            // example, a star of "4" plus an update line gives 2 - 1 = 1 line.
            int introduceLines = 3;
            View rightPanel = null;

            if (isRightPanelShow)
            {
	            value = value2.rightInfo;
	            if(itemParent!= null)
	            {
		            TextView markTextView = (TextView)itemParent.findViewById(R.id.rightInfo);
		            // Right info text takes priority. The right icon is tried only when the text
		            // is empty, and then also needs the image loader.
		            if (!TextUtils.isEmpty(value))
		            {
		                rightPanel = markTextView;
		                markTextView.setText(Html.fromHtml(value));
		                markTextView.setVisibility(View.VISIBLE);
		                attachView(markTextView, 10);
		            }
		            else
		            {
		            	String iconUrl = value2.rightIcon;
		            	IconView rightIcon = (IconView)itemParent.findViewById(R.id.rightIcon);
			            if (rightIcon!=null && (drawablePullover!=null) && !TextUtils.isEmpty(iconUrl))
			            {
                            rightPanel = rightIcon;
                            rightIcon.setDrawablePullover(drawablePullover);
                            rightIcon.setIconShape(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            rightIcon.setIcon(iconUrl);
			            	rightIcon.setVisibility(View.VISIBLE);
			            }
		            }
	
	            	// When either panel part was filled, the more indicator is hidden and the
	            	// panel's click runs the item's right action.
	            	if (rightPanel != null)
	                {
		                itemParent.findViewById(R.id.rightMore).setVisibility(View.GONE);
	                	rightPanel.setOnClickListener(new MixFormClickListener(this, value2.rightAction));
                    }
	            }
	
	            // In the right-panel layout the top block is shown when any of title, subtitle or
	            // subtitle icon is present; the other layout leaves it as inflated.
	            if (!(TextUtils.isEmpty(value2.title) && TextUtils.isEmpty(value2.subTitle) && TextUtils.isEmpty(value2.subTitleIcon)))
	            {
		            itemParent.findViewById(R.id.top).setVisibility(View.VISIBLE);
	            }
            }

            if (TextUtils.isEmpty(value2.star) && TextUtils.isEmpty(value2.statInfo))
            {
                introduceLines = 3;
            }
            else
            {
                // The bottom block is only made visible in the right-panel layout.
                if (isRightPanelShow)
                {
                    itemParent.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                }
                introduceLines = 2;
            }

            // The last row drops its divider; an APPEND bind restores it on the previous last row
            // before adding more.
            if (isLast)
            {
                itemParent.findViewById(R.id.driver).setVisibility(View.GONE);
            }
            
            value = value2.updateInfo;
            if(!TextUtils.isEmpty(value))
            {
            	// The update line takes one of the introduction's lines and is itself held to a
            	// single line.
            	introduceLines --;
            	if(itemParent!=null)
            	{
	            	SmartTextView updateTextView = (SmartTextView)itemParent.findViewById(R.id.updateInfo);
	            	if (!TextUtils.isEmpty(value) && (updateTextView != null))
	                {
	            		updateTextView.setOriginalText(StyleHelper.trimLineBreaks(value));
                        updateTextView.setMaxLines(1);
                        updateTextView.setLines(1);
                        updateTextView.invalidate();
	                    attachView(updateTextView, 128);
                        updateTextView.setVisibility(View.VISIBLE);
	                }
            	}
            }

            String decript = value2.introduce;
            if(itemParent!= null)
            {
                SmartTextView descriptView = (SmartTextView)itemParent.findViewById(R.id.introduce);
	            if (!TextUtils.isEmpty(decript) && (descriptView != null))
	            {
	            	descriptView.setOriginalText(StyleHelper.trimLineBreaks(decript));
                    descriptView.setMaxLines(introduceLines);
                    descriptView.setLines(introduceLines);
                    descriptView.invalidate();
	            	attachView(descriptView, 128);
                    descriptView.setVisibility(View.VISIBLE);
	            }
            }
        }
        return itemParent;

    }

    // Clears the pressed state of a visible view.
    static void clearPressedState(View view)
    {
        if (view != null && view.getVisibility() == View.VISIBLE)
        {
            view.setPressed(false);
        }
    }

    static void refreshStyleLayout(StyleWinMixFormView formView)
    {
        StyleLayout styleLayout = formView.getStyleLayout();
        if (styleLayout != null)
        {
            styleLayout.reload(true, true);
        }
    }

    /**
     * Finds the row under the touch. When that row has a cover and a right panel, it checks
     * whether the touch falls on the right info text or icon and returns that view instead of the
     * row; hitRightPanel ends false only in that case.
     */
    @Override
    public final View getChildView(int x, int y) {
        hitRightPanel = true;

        View target = findHitChild(listContainer, x, y);

        if (target != null) {

            View rightPanel = target.findViewById(R.id.panel_right);
            View panelContent = target.findViewById(R.id.panel_content);
            View cover = target.findViewById(R.id.cover);

            if (rightPanel != null && cover != null) {

                int distance = ReaderUtils.dpToPixels(15);

                // The panel's left edge is estimated as the cover width plus a 15dp gap plus the
                // content width, minus the panel width. For example, cover 90 px, gap 30 px,
                // content 600 px and panel 120 px give startX 600, so a touch at x 650 becomes
                // hitX 50.
                int startX = cover.getWidth() + distance + panelContent.getWidth() - rightPanel.getWidth();

                int hitX = x - startX;
                // The vertical offset into the panel subtracts the row's top within the list plus
                // the content and panel tops.
                int hitY = y - (target.getTop() + rightPanel.getTop() + panelContent.getTop());

                View rightInfo = target.findViewById(R.id.rightInfo);
                View rightIcon = target.findViewById(R.id.rightIcon);

                // The info text is tested only while visible; otherwise the icon is tested whether
                // or not it is visible.
                if (rightInfo != null && rightInfo.getVisibility() == View.VISIBLE) {

                    if (isHit(rightInfo, hitX, hitY)) {
                        hitRightPanel = false;
                        return rightInfo;
                    }

                } else if (rightIcon != null) {

                    if (isHit(rightIcon, hitX, hitY)) {
                        hitRightPanel = false;
                        return rightIcon;
                    }
                }
            }
        }

        // Null when no row is hit; otherwise the row itself when the touch missed the right panel.
        return target;
    }

    @Override
    public final Enum getStyle()
    {
        return NdDataConst.FormStyle.WIN_MIX;
    }

    @Override
    public final void onDataBound(Object data, Bundle extras)
    {
        super.onDataBound(data, extras);
        // Read before any row is created, since createMixView sizes subtitle icons with it.
        iconSize = (int)getResources().getDimension(R.dimen.book_list_coin);
        View layout = null;
        if (data != null)
        {
            if (data instanceof FormEntity)
            {
                FormEntity style0 = (FormEntity)data;
                // A NONE bind drops the old container so the list is rebuilt from scratch.
                if (state == FormAction.NONE)
                {
                    listContainer = null;
                }

                if (listContainer == null)
                {
                    listContainer = new ILinearLayout(getContext());
                    listContainer.setOrientation(LinearLayout.VERTICAL);
                }

                // A non-WIN_MIX style, an empty or null item list, or null extras all lead to the
                // placeholder instead of rows. style0 itself is never null here because data was
                // checked non-null.
                if ((style0 == null) || (style0.style != NdDataConst.FormStyle.WIN_MIX) || style0.dataItemList == null || style0.dataItemList.isEmpty() || extras == null)
                {
                    // When modelCode is 2, the placeholder is an image, a title and a hint, with a
                    // height of the screen height minus the status bar and 84dp.
                    if (modelCode == 2)
                    {
                        if (listContainer != null)
                        {
                            int screenHeight = getResources().getDisplayMetrics().heightPixels;
                            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
                            int listFive = ReaderUtils.dpToPixels(84);

                            RelativeLayout relativeLayout = new RelativeLayout(getContext());
                            listContainer.addView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, screenHeight - statusBarHeight - listFive));

                            LinearLayout linearLayout1 = new LinearLayout(getContext());
                            // The same id is referenced below so the hint can be placed under this
                            // group.
                            linearLayout1.setId(19890927);
                            linearLayout1.setOrientation(LinearLayout.VERTICAL);
                            linearLayout1.setGravity(Gravity.CENTER);
                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                            relativeLayout.addView(linearLayout1, layoutParams1);

                            ImageView imageView = new ImageView(getContext());
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageResource(R.drawable.meta_none);
                            linearLayout1.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


                            TextView textView1 = new TextView(getContext());
                            textView1.setGravity(Gravity.CENTER);
                            textView1.setTextColor(getResources().getColor(R.color.uniform_light_gray));
                            textView1.setTextSize(20);
                            textView1.setText(R.string.payment_auto_none);
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams2.topMargin = ReaderUtils.dpToPixels(15);
                            linearLayout1.addView(textView1, layoutParams2);

                            TextView textView2 = new TextView(getContext());
                            textView2.setGravity(Gravity.CENTER);
                            textView2.setTextColor(getResources().getColor(R.color.uniform_light_gray));
                            textView2.setTextSize(15);
                            textView2.setText(R.string.payment_auto_hint);
                            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            layoutParams3.addRule(RelativeLayout.BELOW, 19890927);
                            layoutParams3.topMargin = ReaderUtils.dpToPixels(8);
                            layoutParams3.leftMargin = layoutParams3.rightMargin = ReaderUtils.dpToPixels(30);
                            relativeLayout.addView(textView2, layoutParams3);

                        }
                    }
                    else
                    {
                        // Otherwise the placeholder shows an image and a message formatted with
                        // the caption, with the image's top margin chosen from the caption.
                        if (listContainer != null) {
                            String contentValue = style0.caption;
                            int recommendTop = ReaderUtils.dpToPixels(60);

                            // A caption containing a carriage return that splits into at least two
                            // parts shows only its first part and uses a 38dp top margin. One with
                            // a carriage return but a single part keeps 60dp.
                            if (!TextUtils.isEmpty(contentValue) && contentValue.contains("\r"))
                            {
                                String[] valueList = contentValue.split("\\\r");
                                if (valueList != null && valueList.length > 1)
                                {
                                    contentValue = valueList[0];
                                    recommendTop = ReaderUtils.dpToPixels(38);
                                }
                            }
                            else
                            {
                                // Without a carriage return, the image sits a third of the way
                                // into the free height. For a 1920 px screen, 60 px status bar,
                                // 501 px for 167dp, 300 px image and 30 px for 10dp: (1920 - 60 -
                                // 501 - 300) / 3 - 30 = 323 px.
                                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                                int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
                                int titleHeight = BitmapUtils.getResourceSize(R.drawable.no_content_bg).height;
                                int dp167 = ReaderUtils.dpToPixels(167);
                                recommendTop = (screenHeight - statusBarHeight - dp167 - titleHeight) / 3 - ReaderUtils
                                        .dpToPixels(10);
                            }

                            final LinearLayout ll = new LinearLayout(getContext());
                            ll.setOrientation(LinearLayout.VERTICAL);

                            ImageView imageView = new ImageView(getContext());
                            imageView.setImageResource(R.drawable.no_content_bg);
                            LinearLayout.LayoutParams imageViewParam = new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                            imageViewParam.gravity = Gravity.CENTER;
                            imageViewParam.topMargin = recommendTop;
                            ll.addView(imageView, imageViewParam);

                            TextView textView = new TextView(getContext());
                            textView.setText(getResources().getString(R.string.no_content, contentValue));
                            textView.setTextColor(getResources().getColorStateList(R.color.uniform_light_gray));
                            textView.setTextSize(20);
                            LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                            textViewParam.gravity = Gravity.CENTER;
                            textViewParam.topMargin = ReaderUtils.dpToPixels(13);
                            textViewParam.bottomMargin = ReaderUtils.dpToPixels(27.5f);
                            ll.addView(textView, textViewParam);

                            listContainer.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        }
                    }
                    layout = listContainer;
                }
                else
                {
                    List data0 = style0.dataItemList;
                    int size = data0.size();
                    // Paging is set up only when more records are reported than were delivered,
                    // and only once until onPrepare clears it. For example, 50 records with 20
                    // items gives page 1 with page size 20.
                    if (style0.recordCount > size)
                    {
                        if (extendPagination == null)
                        {
                            // The tab index comes from extras, defaulting to 0.
                            int tabIndex = extras.getInt("item_list_index", 0);
                            extendPagination = new BaseNdData.ExtendPagination();
                            extendPagination.tabIndex = tabIndex;
                            extendPagination.pageIndex = 1;
                            extendPagination.pageSize = size;
                            extendPagination.recordNum = style0.recordCount;
                            extendPagination.listButtonAction = style0.listButtonAction;
                            extendPagination.formView = this;
                        }
                    }

                    if (state == FormAction.REMOVE)
                    {
                        // REMOVE clears all rows and builds none.
                        removeChildren(listContainer);
                    }
                    else
                    {
                        // The loop starts at the count reported by getAppendedCount, so items
                        // below it are not built again.
                        int formCount = getAppendedCount(listContainer);
                        if (state == FormAction.APPEND)
                        {
                        	// When the list grew, the row that was last before this bind gets its
                        	// divider back. With 10 rows shown and 20 items, row 9 regains its
                        	// divider and rows 10 to 19 are added.
                        	int lastIndex = formCount - 1;
                            if (style0.dataItemList.size() > formCount)
                            {
                                setChildViewDriver(listContainer, lastIndex, R.id.driver, View.VISIBLE);
                            }
                        }

                        for (int i = formCount; i < size; i++)
                        {
                            // Every non-null item is cast to StyleForm4, so a WIN_MIX list must
                            // hold only StyleForm4 items; null items are skipped without a row.
                            FormEntity.StyleForm styleForm = (FormEntity.StyleForm)style0.dataItemList.get(i);
                            if (styleForm != null)
                            {
                                boolean isLastChild = isLastChild(i, size);
                                View item = createMixView((FormEntity.StyleForm4)styleForm, isLastChild);
                                // The built row is passed through bindClickListener, and the view
                                // it returns is the one added.
                                item = bindClickListener(item, style0.style, styleForm);
                                if (listContainer != null && item != null)
                                {
                                    listContainer.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                }
                            }

                        }
                    }

                    layout = listContainer;
                    
                }
            }
            else if (data instanceof FormEntity.StyleForm4)
            {
            	// Single-item binding: position and total come from extras, both 0 when extras is
            	// null, and decide whether the row is last.
            	int dataIndex = 0;
		        int dataItemCount = 0;
                if (extras != null)
                {
                    dataIndex = extras.getInt("data_index");
                    dataItemCount = extras.getInt("data_size");
                }

                FormEntity.StyleForm4 style4 = (FormEntity.StyleForm4)data;
                if (style4 != null && style4 instanceof FormEntity.StyleForm4)
                {
                    layout = createMixView(style4, isLastChild(dataIndex, dataItemCount));
                }
            }
        }

        // Only a NONE bind installs the view; APPEND and REMOVE change the container that is
        // already installed.
        if (state == FormAction.NONE)
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            setLayoutView(layout, layoutParams);
        }
    }

    @Override
    public final void onDataChanged(Object data, Bundle extras)
    {

        // Pagination is reported only after a NONE bind: to the view more-listener when hasNext is
        // set, else to the layout more-listener. onLoading gets true when no pagination was
        // created.
        if (state == FormAction.NONE)
        {
            if (hasNext)
            {
                if (styleViewMoreListener != null)
                {
                    styleViewMoreListener.onPagination(extendPagination);
                    styleViewMoreListener.onLoading(extendPagination == null);
                }
            }
            else
            {
                if (styleLayoutMoreListener != null)
                {
                    styleLayoutMoreListener.onPagination(extendPagination);
                    styleLayoutMoreListener.onLoading(extendPagination == null);
                }
            }
        }
        // State and append direction are reset after every change, so the next bind rebuilds
        // unless the caller sets another state first.
        state = FormAction.NONE;
        appendMode = PageDirection.END;
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
    }

    @Override
    public final void onPrepare()
    {
        super.onPrepare();
        // Cleared so that the next bind with more records than items builds fresh paging details.
        extendPagination = null;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }
}
