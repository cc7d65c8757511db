/*
 * Builds the daily sign-in panel from the first item of a SIGN_IN form entity. It inflates a
 * layout, fills the reward message and button, and adds one cell per sign item. The login state
 * from SessionManager decides the button text, which of two sub-panels shows, and whether cells
 * get reward marks. onDataBound must run first, because it sets rootView, signedItemView and
 * signAnim. The static helpers and the two final methods read those fields to animate the pending
 * cell, restore the button or hide the shell StyleView.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdSignData;

import java.util.ArrayList;

public class StyleSignInView extends FormView{
	
	/**
	 * The inflated sign-in panel. It stays null until a bind finds a SIGN_IN entity with items,
	 * and resetSignButton and slideOut do nothing while it is null.
	 */
	View rootView;
	NdSignData signData;

	private FormEntity formEntity;
	FormEntity.StyleForm12 signForm;
	/**
	 * The cell whose reward type is UNSIGN when logged in. If several cells are UNSIGN, the last
	 * one added wins.
	 */
	View signedItemView = null;
	/**
	 * Reloaded from R.anim.sign_anim on every bind, before the data is checked.
	 */
	Animation signAnim;
	/**
	 * Pixel distance slideOut moves the panel upward. At the default 0 the translation covers no
	 * distance.
	 */
	int slideDistance = 0;
	

	Handler handler = new StyleSignInHandler(this);  
	
	public StyleSignInView(Context context) {
		this(context, null);
	}
	
	
	public StyleSignInView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 动态添加签到条目
	private void addSignItems(LinearLayout ll_sign, ArrayList<FormEntity.StyleForm12.SignItem> signItems) {
		if(ll_sign == null || signItems == null || signItems.isEmpty()) {
			return;
		}
		
		for(FormEntity.StyleForm12.SignItem signItem : signItems) {
			if(null == signItem) {
				continue;
			}
			
			// Weight 1 gives every cell an equal share of ll_sign along its orientation.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
					LinearLayout.LayoutParams.MATCH_PARENT ,  
					LinearLayout.LayoutParams.WRAP_CONTENT );
			params.weight = 1;
			
			View view = null;
			if (signItem!= null) {
				view = View.inflate(getContext(), R.layout.style_sign_item, null);
				//设置签到文字
				TextView day = (TextView)view.findViewById(R.id.day); 
				day.setText(signItem.caption); 
				
				//设置获取铜板
				TextView get = (TextView)view.findViewById(R.id.get); 
				get.setText(signItem.getCoinCount); 
				
				// Reward marks are set only when logged in. Logged-out cells show just the caption
				// and coin count, and INIT or unknown types leave the image unchanged.
				if (SessionManager.isLoggedIn()) {
					switch (signItem.rewardImgType) {
					case INIT:
						break;
					case UNSIGN: {
						ImageView imgv = (ImageView)view.findViewById(R.id.imgv);
						if (null != imgv ) {
							imgv.setImageResource(R.drawable.comment_sign_font); 
						}
						attachView(imgv, 16);
						// Kept so playSignAnimation and hideSignAnimation can find this cell's
						// image later.
						signedItemView = view;
						break;
					}
					case SIGNED: {
						ImageView imgv = (ImageView)view.findViewById(R.id.imgv);
						if (null != imgv ) {
							imgv.setImageResource(R.drawable.comment_sign_font); 
						}
						// SIGNED shows the same image as UNSIGN plus the right-hand mark.
						ImageView imgv_right = (ImageView)view.findViewById(R.id.imgv_right);
						if (null != imgv_right) {
							imgv_right.setVisibility(View.VISIBLE);
						}
						attachView(imgv, 16);
						break;
					}
					default:
						break;
					}
				}
				
			}
			if (view != null){
				ll_sign.addView(view, params);
			}
		}
	}

	// 记录签到事件并发起签到请求
	static void startSignIn(StyleSignInView view) {
		AnalyticsHelper.logEvent(view.getContext(), AnalyticsHelper.eventCode50001, AnalyticsHelper.localSignIn1);
		new StyleSignInTask(view).execute(new String[0]);
	}

	/**
	 * Builds an upward translation of slideDistance over 700 ms; with slideDistance 120 the Y
	 * offset runs from 0 to -120. When rootView is set, the shell view is also set to GONE.
	 */
	static void slideOut(StyleSignInView view) {
		if (view.rootView != null) {
			TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -view.slideDistance);
			animation.setDuration(700L);
			animation.setAnimationListener(new StyleSignInSlideListener(view));
			new TranslateAnimation(0.0F, 0.0F, 0.0F, -view.slideDistance).setDuration(700L);
			StyleView shell = view.getStyleView();
			if (shell != null) {
				shell.setShellViewVisibility(View.GONE);
			}
		}
	}

	// Stops the sign animation on the signed item's image (handler message 1100)
	final void hideSignAnimation() {
		if (signedItemView != null) {
			ImageView imgv = (ImageView) signedItemView.findViewById(R.id.imgv);
			if (imgv != null) {
				imgv.clearAnimation();
			}
		}
	}

	// Puts the sign button back as a failed request leaves it (handler message 1400)
	final void resetSignButton() {
		if (rootView != null) {
			Button button = (Button) rootView.findViewById(R.id.btn_sign);
			if (button != null) {
				button.setClickable(true);
				button.setText(R.string.comment_sign);
			}
		}
	}

	/**
	 * The listener is attached before the start, so StyleSignInAnimListener sees this run. Nothing
	 * starts when no UNSIGN cell was recorded.
	 */
	static void playSignAnimation(StyleSignInView view) {
		if (view.signAnim != null) {
			view.signAnim.setAnimationListener(new StyleSignInAnimListener(view));
		}
		if (view.signedItemView != null) {
			ImageView imgv = (ImageView) view.signedItemView.findViewById(R.id.imgv);
			if (imgv != null) {
				imgv.startAnimation(view.signAnim);
			}
		}
	}
		
	@Override
	public final Enum getStyle() {
		return NdDataConst.FormStyle.SIGN_IN;
	}

	@Override
	public final void onDataBound(Object data, Bundle bundle) {
		super.onDataBound(data, bundle);
		
		signAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sign_anim);

		View panel = null;
		
		// If data is not a SIGN_IN entity with items, panel stays null and setLayoutView receives
		// null.
		if (null != data && data instanceof FormEntity) {
			formEntity = (FormEntity) data;
			FormEntity ss = (FormEntity) data; 
			if (null != ss && ss.style == NdDataConst.FormStyle.SIGN_IN && 
					null != ss.dataItemList && !ss.dataItemList.isEmpty()) {
				
				// Only the first data item is read, and the cast requires it to be a StyleForm12.
				signForm = (FormEntity.StyleForm12) ss.dataItemList.get(0);
				
				panel = View.inflate(getContext(), R.layout.style_sign_in, null);
			
				rootView = panel;
				LinearLayout ll_sign = (LinearLayout)panel.findViewById(R.id.layout_sign);	
				
				TextView tv = (TextView)panel.findViewById(R.id.tv_sign);
				if (null != tv && SessionManager.isLoggedIn()) {
					tv.setText(signForm.userRewardMessageInfo); 
				}
				
				Button btn = (Button)panel.findViewById(R.id.btn_sign);
				if (null != btn) {
					
					// Both branches add the same items; only the button text differs, with the
					// login string shown when logged out.
					if (SessionManager.isLoggedIn()) {
						btn.setText(signForm.userRewardButtonCaption);
					    if (ll_sign != null) {
					    	addSignItems(ll_sign, signForm.signItems);
					    }
					}else {
						btn.setText(R.string.comment_login);
						if (ll_sign != null) {
					    	addSignItems(ll_sign, signForm.signItems);
					    }
					}
	
					btn.setOnClickListener(new StyleSignInClickListener(StyleSignInView.this , btn));
				}	
				
				attachView(btn, 8);
				
				View panel_login = panel.findViewById(R.id.panel_login);
				if (null != panel_login ) {
					// panel_login and panel_logout take opposite visibility, so exactly one shows
					// when both exist.
					panel_login.setVisibility(SessionManager.isLoggedIn() ? View.VISIBLE : View.GONE);
				}
				
				View panel_logout = panel.findViewById(R.id.panel_logout);
				if (null != panel_logout) {
				   panel_logout .setVisibility(SessionManager.isLoggedIn() ? View.GONE : View.VISIBLE);
				}
			}
		}
		 
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		setLayoutView(panel, lp);			
	}


	@Override
	public final void onDataChanged(Object data, Bundle bundle) {
		StyleView shell = getStyleView();
		if (null != shell ) {
			// The shell is shown only while NdDataHelper.needSignIn() reports that signing in is
			// still needed.
			shell.setShellViewVisibility(NdDataHelper.needSignIn()?View.VISIBLE:View.GONE);
		}
	}	
	 
}
