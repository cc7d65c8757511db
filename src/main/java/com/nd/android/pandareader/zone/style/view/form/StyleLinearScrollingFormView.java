/*
 * Shows an icon next to a strip of text items that scrolls sideways or up and down, depending on
 * the animate type of the first item. onDataBound sets the sizes, then buildEntityView measures
 * every item and adds up the widths or heights to size the strip. The first item is built a second
 * time at the end of the strip. computeScroll applies the Scroller's offset to contentLayout, and
 * it and onDataChanged post message 100 to scrollHandler after animateInterval seconds.
 * Package-private fields hold the state shared with the helper listener and handler classes, each
 * of which is given this view.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.IconView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

import java.util.ArrayList;

/**
 * 样式13（左右，上下滚动，此样式单品）
 *
 */
public class StyleLinearScrollingFormView extends FormView {
	// 滚动控制
	Scroller scroller;
	// 滚动参数
	int scrollPosition;
	// 两边的空间 
	int paddingLeft;
	/**
	 * Right padding of the outer row in sideways mode, read from a dimension in onDataBound.
	 */
	private int paddingRight;
	// 最小项的宽度
	int minItemWidth;

	// 数据项
	private FormEntity entity;
	/**
	 * Raw item list from the bound entity; setIconView(int) reads from it by index.
	 */
	private ArrayList dataItems;
	// 数据数
	int itemCount;
	// 每个的宽度和累积的宽度, 用于计算偏移值
	int[] itemWidths;
	// 计算滚动区总长度
	private int totalWidth;
	/**
	 * Sum of itemHeight over all built item views; used as the strip height in vertical mode.
	 */
	private int totalHeight;

	// 展现 动画
	int animateInterval;
	/**
	 * Read from the first item together with animateInterval; animateInterval counts seconds,
	 * since delays use animateInterval * 1000 ms.
	 */
	int animateOneScreenInterval;
	NdDataConst.AnimateType animateType;
	// ICON 图标
	IconView iconView;
	
	LinearLayout contentLayout;
	
	/**
	 * One third of the page width, added to every measured item width.
	 */
	private int itemPadding;
	int itemHeight;
	/**
	 * Created with this view; message 100 is removed and posted again after each finished scroll
	 * and on data change.
	 */
	Handler scrollHandler = new StyleLinearScrollingFormHandler(this);
	/**
	 * The view given to setLayoutView; a single-row getChildView returns it when no child is hit.
	 */
	View fallbackView;
	
	/**
	 * 构造函数
	 */
	public StyleLinearScrollingFormView(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 */
	public StyleLinearScrollingFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 【样式13】 创建 一项 界面
	 * @param item
	 */
	private View createItemView(FormEntity.StyleForm13 item) {
		View view = null;
		if (item != null) {
			// 创建主体
			LinearLayout contentLayout = new LinearLayout(getContext());
			
			// 右边要留空
			int i = (int) getResources().getDimension(R.dimen.syt_padding_right);
			// Only the right padding changes; top and bottom keep their current values.
			contentLayout.setPadding(0, contentLayout.getPaddingTop(), i, contentLayout.getPaddingBottom());
			contentLayout.setGravity(Gravity.CENTER_VERTICAL);

			// 左边显示文本
			TextView itemText = new TextView(getContext());
			
			String text = item.left;
			if (!TextUtils.isEmpty(text)) {
				// 非空
				itemText.setText(Html.fromHtml(text.trim()));
			}
			
			itemText.setGravity(Gravity.CENTER_VERTICAL);
			itemText.setTextColor(getResources().getColorStateList(R.color.uniform_black_red_selector));
			itemText.setTextSize(16);
			itemText.setSingleLine();
			contentLayout.addView(itemText);
			contentLayout.setOnTouchListener(new StyleLinearScrollingTouchListener(this));

			view = contentLayout;
		}
		return view;
	}
	
	private View buildEntityView(FormEntity entity) {
		// Kept for getChildView, which checks rowCol; only this method sets it.
		this.entity = entity;
		LinearLayout layout = new LinearLayout(getContext());		//用来容纳 ImageView 和 滚动控件
		contentLayout = layout;
		layout.setOrientation(LinearLayout.HORIZONTAL);

		// 图标居中显示在左边
		iconView = new IconView(getContext());
		// paddingLeft must already be set, which onDataBound does before calling here.
		iconView.setPadding(paddingLeft, 0, 0, 0);
		LinearLayout.LayoutParams iconLayoutParams = 
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(iconView, iconLayoutParams);
				
		// 全部移到layout 里面
		contentLayout = null;
		if (contentLayout == null) {
			contentLayout = new LinearLayout(getContext());
		}
		if (entity != null && entity.style == NdDataConst.FormStyle.LINEAR_SCROLLING) 
		{
			if (entity.dataItemList != null && !entity.dataItemList.isEmpty()) 
			{
				// 取得数据
				dataItems = entity.dataItemList;
				// 非空
				itemCount = dataItems.size();
				// 分配缓冲区
				itemWidths = new int[itemCount + 1];
				for (int i = 0 ; i <= itemCount ; i ++) 
				{
					// The extra pass reuses item 0; with 3 items, views are built for items 0, 1,
					// 2, 0.
					int pos = i == itemCount ? 0 : i;
					FormEntity.StyleForm item = (FormEntity.StyleForm) dataItems.get(pos);
					if (item != null && item instanceof FormEntity.StyleForm13) 
					{
						FormEntity.StyleForm13 styleForm13 = (FormEntity.StyleForm13) item;
						// 去掉 <>
						String text = styleForm13.left;
						if (!TextUtils.isEmpty(text)) 
						{
							// 非空
							styleForm13.left = text.replace("<>", "");
						}
						// 取得动画类型
						if (i == 0) 
						{
							animateInterval = styleForm13.animateTimer;
							animateOneScreenInterval = styleForm13.animateOneScreenTimer;
							
							animateType = styleForm13.animateType;

							setIconView(0);
						}
						// 创建界面
						View view = createItemView(styleForm13);
						if (view != null) 
						{
							// 左边增加空白
							int paddingLeft = (int) getResources().getDimension(R.dimen.syt_item_padding_left) + view.getLeft();
							view.setPadding(paddingLeft, view.getTop(), view.getRight(), view.getBottom());
							
							// A click listener is bound only when the item has no rightHref.
							if (TextUtils.isEmpty(styleForm13.rightHref)) {
								bindClickListener(view, entity.style, styleForm13);
							}
							
							//都使用LinearLayout自带的排序方式，从上到下，从左到右。
							LinearLayout.LayoutParams layoutParams = null;
							// In sideways mode each item is max(text width, minItemWidth) +
							// itemPadding wide. With a 480 px page, a 300 px text gives 480 + 160
							// = 640, and a 600 px text gives 760.
							if (animateType == NdDataConst.AnimateType.TO_LEFT || animateType == NdDataConst.AnimateType.TO_RIGHT){
								TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
								if (textView != null) {
									textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
									textView.setSingleLine(false);
									textView.setLines(1);
									TextPaint paint = textView.getPaint();
									CharSequence toMeasure = textView.getText();
									int fontLength = (int)paint.measureText(toMeasure, 0, toMeasure.length());
									itemWidths[i] = fontLength > minItemWidth ? fontLength : minItemWidth;
									itemWidths[i] += itemPadding;

									totalWidth += itemWidths[i];
									textView.getLayoutParams().width = itemWidths[i];
								}
								layoutParams = new LinearLayout.LayoutParams(itemWidths[i], itemHeight);
							}
							else {
								totalHeight += itemHeight; 
								layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, itemHeight); 
							}

							contentLayout.addView(view, layoutParams);
						}
					}
				}
				// Sideways, the strip is exactly totalWidth wide; vertically, it fills the width
				// with weight 1 and is totalHeight tall.
				if (animateType == NdDataConst.AnimateType.TO_LEFT || animateType == NdDataConst.AnimateType.TO_RIGHT) {
					layout.setPadding(0, 0, paddingRight, 0);
					contentLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(totalWidth, itemHeight); 
					layout.addView(contentLayout, contentLayoutParams);
				}else {
					//上下滚动时，contentLayout的layout width为全部。
					contentLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams contentLayoutParams = 
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, totalHeight);
					contentLayoutParams.weight = 1;
					layout.addView(contentLayout, contentLayoutParams);
				}
			}
		}
		return layout;
		
	}
	
	/**
	 * 【样式13】获取当前触摸的子View
	 */
	@Override
	public final View getChildView(int x, int y) {
		// 重新获取View
		View view = null;
		// Returns null while entity is unset. When rowCol > 1 it descends from contentLayout,
		// moving the point into each child's coordinates; otherwise it does one hit test and falls
		// back to fallbackView.
		if (entity != null) {
			if (entity.rowCol > 1) {
				
				view = contentLayout;
				while (view != null && view instanceof ViewGroup) {
					// 当前触摸的是父组件
					x -= view.getLeft();
					y -= view.getTop();

					view = findHitChild(view, x, y);
				}
			}else {
				view = findHitChild(contentLayout, x, y);
				if (view == null) {
					view = fallbackView;
				}
			}
		}
		return view;
	}
	
	/**
	 * 【样式13】获取当前View的样式id
	 */
	@Override
	public final Enum getStyle() {
		return NdDataConst.FormStyle.LINEAR_SCROLLING;
	}

	/**
	 * 【样式13】更新数据
	 */
	@Override
	public final void onDataChanged(Object data, Bundle ext) {
		// Scrolling is scheduled only with more than one item; removing the pending message first
		// keeps only one in the queue.
		if (itemCount > 1 && scrollHandler != null) {
			scrollHandler.removeMessages(100);
			scrollHandler.sendEmptyMessageDelayed(100, animateInterval * 1000);
		}
	}
	
	/**
	 * 【样式13】绑定数据
	 */
	@Override
	public final void onDataBound(Object data, Bundle ext) {
		super.onDataBound(data, ext);
		
		// 创建滚动工具
		scroller = new Scroller(getContext(), new LinearInterpolator());
		
		//创建滚动区域
		itemHeight = (int) getResources().getDimension(R.dimen.syt_item_height);
		// These sizes must be set before buildEntityView runs, because it reads all of them.
		minItemWidth = PageSize.getInstance().width;
		itemPadding = minItemWidth / 3;
		paddingLeft = (int) getResources().getDimension(R.dimen.syt_padding_left);
		paddingRight = (int) getResources().getDimension(R.dimen.syt_padding_right);
		
		View view = null;
		if (data != null) {
			if (data instanceof FormEntity) {
				view = buildEntityView((FormEntity)data);
								
			} else if (data instanceof FormEntity.StyleForm) {
				FormEntity.StyleForm item = (FormEntity.StyleForm) data;
				ext.getInt("data_index");
				
				if (item != null && item instanceof FormEntity.StyleForm13) {
					view = createItemView((FormEntity.StyleForm13) item);	
				}
			}
		}
		
		fallbackView = view;
		// The root is sized to the page width and one item height.
		setLayoutView(fallbackView, new FrameLayout.LayoutParams(minItemWidth, itemHeight));
		fallbackView.setBackgroundResource(R.drawable.bg_style_item_selector);
	}

	/**
	 * 【样式13】事前处理
	 */
	@Override
	public final void onPrepare() {
		super.onPrepare();
	}

	/**
	 * 计算滚动相对位移并滚动。(计算contentLayout的位置)
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		// Before the first bind there is no scroller, so there is nothing to apply.
		if (scroller == null) {
			return;
		}
		
		if (scroller.computeScrollOffset()) {
			if (contentLayout != null) {
				int x = scroller.getCurrX();
				int y = scroller.getCurrY();
				//单一方向
				contentLayout.scrollTo(-x, -y);
				// Invalidating draws again, which calls computeScroll again until the scroller
				// finishes.
				postInvalidate();
			}
			// When a scroll ends, the next one is scheduled animateInterval seconds later.
			if (scroller.isFinished() && scrollHandler != null) {
				scrollHandler.removeMessages(100);
				scrollHandler.sendEmptyMessageDelayed(100, animateInterval * 1000);
			}
		}
	}
	
	/**
	 * 设置ICON图标
	 * @param index
	 */
	public void setIconView(int index) {
		// Out-of-range indexes and items that are not StyleForm13 are ignored; the icon is a 30dp
		// square and loads only when drawablePullover is set.
		if (index >= 0 && dataItems != null && dataItems.size() > index) {
			FormEntity.StyleForm item = (FormEntity.StyleForm) dataItems.get(index);
			if (item != null && item instanceof FormEntity.StyleForm13) 
			{
				FormEntity.StyleForm13 styleForm13 = (FormEntity.StyleForm13) item;
				// 取得图标
				String leftIconUrl = styleForm13.leftIcon;
				IconView iconView = this.iconView;
				if (iconView !=  null && drawablePullover != null) {
					iconView.setDrawablePullover(drawablePullover);
					//设置 ICON 图标的 SRC
					int iconSize = ReaderUtils.dpToPixels(30.0F);
					iconView.setIconShape(iconSize, iconSize);
					iconView.setIcon(leftIconUrl);
				}
			}
		}
	}
	
	public void setIconView() {
		// Only sideways modes register a global layout listener on the icon's tree; the listener
		// is given this view.
		if (iconView != null && (animateType == NdDataConst.AnimateType.TO_LEFT 
				|| animateType == NdDataConst.AnimateType.TO_RIGHT)) 
		{
			final ViewTreeObserver vto = iconView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new StyleLinearScrollingLayoutListener(this));
		}
	}
}
