/*
 * Builds the detail screen for the detail-web form style. For each StyleForm8 item it inflates one
 * layout and fills in the cover, collect toggle, title with an HTML suffix, star rating, price
 * icon, linked info text and share button. The flower and egg counts, their states and the
 * resource type go onto the StyleLayout as extras instead. onDataBound takes either a whole
 * FormEntity, stacking every item vertically, or a single StyleForm, and hands the result to
 * setLayoutView. collectState is written while an item is built and read later by doCollectAction,
 * and getChildView hit-tests downward from contentLayout.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.common.view.CoverStyle;
import com.nd.android.pandareader.share.ShareMenuActivity;
import com.nd.android.pandareader.share.platform.ShareData;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.IconView;
import com.nd.android.pandareader.zone.style.view.StyleBookCoverView;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

import java.util.List;

/**
 * 样式10(图文详情, 书本详情)
 */
public class StyleDetailWebFormView extends FormView
{
	/**
	 * Label of the collect toggle from the most recent buildDetailView call; with several items,
	 * only the last item's label is held here.
	 */
	TextView collectText;
	/**
	 * Vertical container that is replaced on every onDataBound; getChildView starts its hit search
	 * here.
	 */
	private LinearLayout contentLayout;
	private ImageView shareImage;
	/**
	 * 1 if the item was already collected, 0 if not; doCollectAction sends it as "1" or "0".
	 */
	int collectState;
	
	/**
	 * 构造函数
	 */
	public StyleDetailWebFormView(Context context)
	{
		super(context);
	}

	/**
	 * 构造函数
	 */
	public StyleDetailWebFormView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 创建普通项的界面内容
	 * 
	 * @param item
	 */
	private View buildDetailView(FormEntity.StyleForm8 item)
	{
		// Returns null when item is null; otherwise returns the inflated style_detail_web layout
		// with all fields filled.
		View view = null;

		if (item != null)
		{
			view = View.inflate(getContext(), R.layout.style_detail_web, null);

			// 显示图片
			String imageUrl = item.img;
			if (view != null)
			{
				StyleBookCoverView coverView = (StyleBookCoverView) view.findViewById(R.id.cover);
				coverView.setCoverStyle(CoverStyle.LARGE);
				coverView.setDrawablePullover(drawablePullover);
				coverView.setImageUrl(imageUrl);
				coverView.setIsNeedImageSelector(false);
			}

			// 显示 收藏/取消收藏
			boolean hasCollect = item.hasCollect;
			String collecUrl = item.collectAction;
			if (view != null)
			{
				collectText = (TextView) view.findViewById(R.id.collect);
				Drawable drawable = null;
				// An already-collected item shows the remove text and book_uncollect icon with
				// state 1; otherwise it shows the add text and book_collect icon with state 0.
				if (hasCollect)
				{
					collectText.setText(R.string.del_collect);
					drawable = getResources().getDrawable(R.drawable.book_uncollect);
					collectState = 1;
				}
				else
				{
					collectText.setText(R.string.add_collect);
					drawable = getResources().getDrawable(R.drawable.book_collect);
					collectState = 0;
				}
				// Places the icon to the left of the text at its intrinsic size.
				collectText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				// The listener receives this view and the item's collect action URL.
				collectText.setOnClickListener(new StyleDetailWebFormUrlClickListener(this, collecUrl));

				// 注册到View列表中, 参与单击事件的监听
				attachView(collectText, 66);
			}

			// 显示标题
			String titleValue = item.title;
			String titleGateIcon = item.titleMessage;
			if (view != null)
			{
				TextView titleText = (TextView) view.findViewById(R.id.title);
				if (!TextUtils.isEmpty(titleValue) && titleText != null)
				{
					// 非空
					titleText.setText(titleValue);

					// The suffix is appended only when it is non-empty and drawablePullover
					// exists; the tag handler is also given the joined title and suffix text.
					if (!TextUtils.isEmpty(titleGateIcon) && drawablePullover != null)
					{
						CharSequence charSequence = Html.fromHtml(titleGateIcon, 
								new StyleDetailWebFormImageGetter(this), 
								new StyleDetailWebFormHtmlTagHandler(this, getContext(), titleValue + titleGateIcon));
						titleText.append(charSequence);
						// Without LinkMovementMethod, links inside the appended spans would not
						// respond to taps.
						titleText.setMovementMethod(LinkMovementMethod.getInstance());
					}

				}
			}

			// 显示简评星级
			String commentStarValue = item.star;
			if (view != null)
			{
				RatingBar ratingBar = (RatingBar) view.findViewById(R.id.star);
				if (!TextUtils.isEmpty(commentStarValue) && ratingBar != null)
				{
					// 非空
					float rating = Float.parseFloat(commentStarValue);
					ratingBar.setRating(rating);
				}
			}

			// 显示价格icon
			String priceIconUrl = item.priceIcon;
			if (view != null && drawablePullover != null)
			{
				IconView iconView = (IconView) view.findViewById(R.id.price);
				if (iconView != null)
				{
					iconView.setDrawablePullover(drawablePullover);
					// The icon is square, with ReaderUtils.getIconSize() used for both width and
					// height.
					iconView.setIconShape(ReaderUtils.getIconSize(), ReaderUtils.getIconSize());
					iconView.setIcon(priceIconUrl);
				}
			}

			// 显示 相关推荐来源
			String relativeSource = item.bookOtherInfo;
			if (view != null)
			{
				TextView relativeSourceText = (TextView) view.findViewById(R.id.bookOtherInfo);
				// 去掉光标
				relativeSourceText.setCursorVisible(false);
				if (!TextUtils.isEmpty(relativeSource) && relativeSourceText != null)
				{
					// br tags are normalized before the text is turned into links, and taps on the
					// links go to StyleDetailWebFormLinkListener.
					CaptionTextHelper.setLinkText(getContext(), relativeSourceText, StyleHelper.normalizeBrTags(relativeSource),
						new StyleDetailWebFormLinkListener(this));
				}
			}

			// 设置 鲜花, 鸡蛋数量
			setIntData("data_num_flower", item.flowerNum);
			setIntData("data_num_egg", item.eggNum);

			// 设置 鲜花, 鸡蛋状态
			setBooleanData("data_has_flower", item.hasFlower);
			setBooleanData("data_has_egg", item.hasEgg);
			
			// 设置老熊猫资源类型
			setIntData("data_old_panda_restype", Integer.valueOf(item.oldPandaResType));

			// The share listener keeps the whole item so that shareBook can read its title, share
			// URL and cover URL.
			shareImage = (ImageView)view.findViewById(R.id.share);
			shareImage.setOnClickListener(new StyleDetailWebFormEntityClickListener(this, item));
			attachView(shareImage, 16);
		}
		return view;
	}

	/**
	 * 分享书籍
	 */
	void shareBook(FormEntity.StyleForm8 item)
	{
		// Passes a remote image URL (setLocalImage false) and a summary formatted from the app
		// name, title and share URL to ShareMenuActivity under the "shareData" extra.
		ShareData shareData = new ShareData();
		shareData.setLocalImage(false);
		shareData.setTitle(item.title);
		shareData.setTargetUrl(item.shareBookUrl);
		String appName = getContext().getResources().getString(R.string.app_name);
		shareData.setSummary(getContext().getResources().getString(R.string.share_content, appName, item.title,
				item.shareBookUrl));
		shareData.setImageUrl(item.img);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shareData", shareData);
		Intent intent = new Intent(getContext(), ShareMenuActivity.class);
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

	/**
	 * 执行 收藏/取消收藏 动作, 附带当前收藏状态
	 */
	void doCollectAction(String collectAction)
	{
		// The context is cast to Activity, so this view must be created with an Activity context;
		// the current collectState travels with the action.
		NdActionHelper.doUserAction((Activity) getContext(), collectAction, String.valueOf(collectState),
				new StyleDetailWebFormCollectListener(this));
	}

	/**
	 * 【样式10】获取当前触摸的子View
	 */
	@Override
	public final View getChildView(int x, int y)
	{
		// 重新获取View
		View view = findHitChild(contentLayout, x, y);
		// Each step moves the point into the hit child's coordinates. For example, a touch at
		// (100,50) on a child at left 20, top 10 is searched next at (80,40). The loop stops at
		// the first non-ViewGroup or at null.
		while (view != null && view instanceof ViewGroup)
		{
			// 当前触摸的是父组件
			x -= view.getLeft();
			y -= view.getTop();

			view = findHitChild(view, x, y);
		}
		return view;
	}

	/**
	 * 【样式10】获取当前View的样式id
	 */
	@Override
	public final Enum getStyle()
	{
		return NdDataConst.FormStyle.DETAIL_WEB;
	}

	/**
	 * 【样式10】更新数据
	 */
	@Override
	public final void onDataChanged(Object data, Bundle ext)
	{
	}

	/**
	 * 【样式10】绑定数据
	 */
	@Override
	public final void onDataBound(Object data, Bundle ext)
	{
		// The base class binding runs before the layout is built.
		super.onDataBound(data, ext);

		LinearLayout layout = null;
		if (data != null)
		{
			if (data instanceof FormEntity)
			{
				// 得到数据
				FormEntity entity = (FormEntity) data;

				// 先清空
				contentLayout = null;

				if (contentLayout == null)
				{
					contentLayout = new LinearLayout(getContext());
					contentLayout.setOrientation(LinearLayout.VERTICAL);
				}
				// Only a DETAIL_WEB entity produces rows; any other entity still passes an empty
				// container on.
				if (entity != null && entity.style == NdDataConst.FormStyle.DETAIL_WEB)
				{
					List dataItems = entity.dataItemList;
					if (dataItems != null && !dataItems.isEmpty())
					{
						int size = dataItems.size();
						for (int i = 0 ; i < size ; i ++)
						{
							FormEntity.StyleForm item = (FormEntity.StyleForm) dataItems.get(i);
							// Entries that are not StyleForm8 are skipped; each StyleForm8 becomes
							// one full-width, wrap-height row, in list order.
							if (item != null && item instanceof FormEntity.StyleForm8)
							{
								// 创建界面
								View view = buildDetailView((FormEntity.StyleForm8) item);
								if (contentLayout != null && view != null)
								{
									LinearLayout.LayoutParams layoutParams = 
										new LinearLayout.LayoutParams(
												ViewGroup.LayoutParams.FILL_PARENT, 
												ViewGroup.LayoutParams.WRAP_CONTENT);
									contentLayout.addView(view, layoutParams);
								}
							}
						}
					}
				}
				// The container is used even when it holds no rows.
				layout = contentLayout;
			}
			else if (data instanceof FormEntity.StyleForm)
			{
				// 得到数据和管理者位置
				FormEntity.StyleForm item = (FormEntity.StyleForm) data;
				// These reads have no effect; a StyleForm that is not StyleForm8 is skipped below.
				ext.getInt("data_index");
				ext.getInt("data_size");

				if (item != null && item instanceof FormEntity.StyleForm8)
				{
					// 创建主界面
					View view = buildDetailView((FormEntity.StyleForm8) item);
					if (view != null)
					{
						// A single item gets its own one-row vertical container.
						contentLayout = new LinearLayout(getContext());
						contentLayout.setOrientation(LinearLayout.VERTICAL);
						contentLayout.addView(view, new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						layout = contentLayout;
					}
				}
			}
		}
		// In the single-item branch layout stays null when no detail view could be built.
		setLayoutView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置 bool 型 数据 到 清单 中
	 */
	private void setBooleanData(String key, boolean value) {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) 
		{
			styleLayout.putBooleanExtra(key, value);
		}
	}
	
	/**
	 * 设置 数据 到 清单 中
	 */
	private void setIntData(String key, int value)
	{
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.putIntExtra(key, value);
		}
	}
}
