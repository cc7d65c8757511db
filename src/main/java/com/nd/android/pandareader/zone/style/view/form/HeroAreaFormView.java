/*
 * Builds the hero area of a detail form. For a FormEntity of style DETAIL_HERO with data items, it
 * makes one row from the first StyleForm10 item whose hero type is HERO. That row shows a hero
 * view with avatar, account, statistics and level when the item has an account or statistics, and
 * a login link otherwise, with the item's right info at the bottom right. The resulting vertical
 * layout replaces the form's layout view on each bind.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.zone.style.view.HeroHintLevel;
import com.nd.android.pandareader.zone.style.view.StyleHeroView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

import java.util.ArrayList;

public class HeroAreaFormView extends HeroAreaBaseFormView
{

	public HeroAreaFormView(Context context)
	{
		super(context);
	}

	public HeroAreaFormView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override
	public Enum getStyle()
	{
		return NdDataConst.HeroAreaType.HERO;
	}

	@Override
	public void onDataChanged(Object data, Bundle extras)
	{
		super.onDataChanged(data, extras);
	}

	/**
	 * Runs after the base class binding; layoutView stays null, and null is passed to
	 * setLayoutView, when the data is not a matching FormEntity.
	 */
	@Override
	protected void onDataBound(Object data, Bundle extras)
	{
		super.onDataBound(data, extras);
		LinearLayout layoutView = null;
		if ((data != null) && ((data instanceof FormEntity)))
		{
			FormEntity formEntity = (FormEntity) data;
			if ((formEntity != null) && (formEntity.style == NdDataConst.FormStyle.DETAIL_HERO) && (formEntity.dataItemList != null) && (!formEntity.dataItemList.isEmpty()))
			{
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				FrameLayout.LayoutParams layoutParams = null;
				layoutView = new LinearLayout(getContext());
				layoutView.setOrientation(LinearLayout.VERTICAL);
				layoutView.setGravity(Gravity.CENTER_VERTICAL);
				// Unit 1 is density-independent pixels, and adding 0.5 before the cast rounds; at
				// density 2.0, 13 dp gives 26.5, stored as 26.
				int horizontalPadding = (int) (0.5D + TypedValue.applyDimension(1, 13.0F, displayMetrics));
				int verticalPadding = (int) (0.5D + TypedValue.applyDimension(1, 15.0F, displayMetrics));
				layoutView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
				ArrayList dataItemList = formEntity.dataItemList;
				int itemCount = dataItemList.size();
				for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
				{
					FrameLayout subView;
					subView = null;
					if (itemIndex < itemCount)
					{
						FormEntity.StyleForm item = (FormEntity.StyleForm) dataItemList.get(itemIndex);
						// Items of other types or hero types are skipped, so a list with no
						// matching item leaves an empty padded layout.
						if ((item == null) || (!(item instanceof FormEntity.StyleForm10)))
						{
							continue;
						}
						FormEntity.StyleForm10 styleForm = (FormEntity.StyleForm10) item;
						if ((styleForm == null) || (styleForm.heroAreaType != NdDataConst.HeroAreaType.HERO))
						{
							continue;
						}
						subView = new FrameLayout(getContext());
						DisplayMetrics subDisplayMetrics = getResources().getDisplayMetrics();
						// Either field being non-empty is enough to choose the hero view over the
						// login prompt.
						if (!TextUtils.isEmpty(styleForm.userAccount) || !TextUtils.isEmpty(styleForm.statInfo))
						{
							StyleHeroView heroView = new StyleHeroView(getContext());
							heroView.setDrawablePullover(this.drawablePullover);
							heroView.setStyle(HeroHintLevel.NONE);
							heroView.setHint(0);
							heroView.setAvatarUrl(styleForm.img);
							if (!TextUtils.isEmpty(styleForm.userNameHref))
							{
								// The avatar is clickable only when the item has a user name link.
								heroView.setOnAvatarClickListener(new UserNameClickListener(this, styleForm));
							}
							heroView.setUserAccount(styleForm.userAccount);
							heroView.setFormatHello(0);
							heroView.setStatInfo(styleForm.statInfo);
							heroView.setLevel(styleForm.heroLevelImg, 0);
							attachView(heroView, 128);
							layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
							subView.addView(heroView, layoutParams);
						}
						else
						{
							// The format string receives an opening and closing anchor for
							// ndaction:login around its link text, and
							// HeroAreaFormLoginClickListener is passed for that link.
							String loginText = getResources().getString(R.string.format_login, new Object[] { "<a href='ndaction:login'>", "</a>" });
							TextView loginView = new TextView(getContext());
							loginView.setTextSize(16.0F);
							loginView.setTextColor(getResources().getColor(R.color.uniform_light_gray));
							CaptionTextHelper.setLinkText(getContext(), loginView, loginText, new HeroAreaFormLoginClickListener(this));
							layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
							subView.addView(loginView, layoutParams);
						}
						TextView rightInfoView = new TextView(getContext());
						rightInfoView.setTextSize(12.0F);
						rightInfoView.setTextColor(getResources().getColor(R.color.uniform_light_gray));
						CaptionTextHelper.setLinkText(getContext(), rightInfoView, styleForm.rightInfo);
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
						subView.addView(rightInfoView, layoutParams);
					}
					if (subView == null)
					{
						continue;
					}
					// The break ends the loop after the first row is added, so later matching
					// items are never shown.
					layoutView.addView(subView);
					break;
				}
			}
		}
		setLayoutView(layoutView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}
}
