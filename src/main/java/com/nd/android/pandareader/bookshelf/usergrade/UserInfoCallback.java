/*
 * Handles the user profile request for UserGradeActivity. Both outcomes hide the waiting dialog,
 * close the edit box if it is visible, finish any header pull-to-refresh and clear needReload. On
 * error, the error view is shown and the content hidden only when no profile was loaded before. A
 * reply with state 10000 fills the header, avatar, VIP badge, coin counts, sign-in button and
 * element list; any other state shows the server's message or a default one. AvatarLoadCallback
 * and VipImageCallback finish the image loads that are not served from cache.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPersonalData;

final class UserInfoCallback implements PullListener {

	final UserGradeActivity activity;

	UserInfoCallback(UserGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onError(int ruleId, int errorCode, RequestFlag requestFlag) {
		this.activity.hideWaiting();
		if (this.activity.editWithClean != null && this.activity.editWithClean.getVisibility() == View.VISIBLE) {
			this.activity.setEditMode(false, false);
		}
		// needReload is cleared on failure just as in onPulled.
		this.activity.needReload = false;
		if (this.activity.refreshGroup != null && this.activity.refreshGroup.isHeaderViewRefresh()) {
			this.activity.refreshGroup.doHeaderViewRefreshComplete();
		}
		// A profile already on screen stays visible after a failed refresh. Only a failure with no
		// earlier profile switches to the error view and hides both scroll views.
		if (this.activity.personalData == null) {
			if (this.activity.refreshGroup != null && !this.activity.refreshGroup.isErrorViewShow()) {
				this.activity.refreshGroup.showErrorView();
			}
			this.activity.setHeaderTextColor(true);
			if (this.activity.bgScroll != null) {
				this.activity.bgScroll.setVisibility(View.INVISIBLE);
			}
			if (this.activity.scrollView != null) {
				this.activity.scrollView.setVisibility(View.INVISIBLE);
			}
		}
		ToastUtil.showToast(R.string.meta_network_error);
	}

	@Override
	public final void onPulled(int ruleId, Object host, RequestFlag requestFlag) {
		NdPersonalData result = (NdPersonalData)host;
		this.activity.hideWaiting();
		if (this.activity.editWithClean != null && this.activity.editWithClean.getVisibility() == View.VISIBLE) {
			this.activity.setEditMode(false, false);
		}
		if (this.activity.refreshGroup != null && this.activity.refreshGroup.isHeaderViewRefresh()) {
			this.activity.refreshGroup.doHeaderViewRefreshComplete();
		}
		// Any reply, even a null one, removes an error view left by an earlier failure and
		// restores the header text colour.
		if (this.activity.refreshGroup != null && this.activity.refreshGroup.isErrorViewShow()) {
			this.activity.refreshGroup.hideErrorView();
			this.activity.setHeaderTextColor(false);
		}
		if (result != null) {
			// personalData is replaced before the state check, so a reply with a state other than
			// 10000 also becomes the current profile.
			this.activity.personalData = result;
			LogUtils.debug("$$  " + this.activity.personalData);
			if (((NdPersonalData)this.activity.personalData).resultState == 10000) {
				if (this.activity.scrollView != null) {
					this.activity.scrollView.setVisibility(View.VISIBLE);
				}
				if (this.activity.bgScroll != null) {
					this.activity.bgScroll.setVisibility(View.VISIBLE);
				}
				if (this.activity.loginLayout != null) {
					this.activity.loginLayout.setVisibility(View.INVISIBLE);
				}
				if (this.activity.pagerLayout != null) {
					this.activity.pagerLayout.setVisibility(View.VISIBLE);

					// UserGradeLayoutListener is called directly here rather than registered with
					// a ViewTreeObserver.
					new UserGradeLayoutListener(this.activity).onGlobalLayout();
				}

				if (this.activity.viewPager != null) {
					this.activity.viewPager.setCurrentItem(0);
				}
				if (this.activity.hintView1 != null) {
					this.activity.hintView1.setSelected(true);
				}
				if (this.activity.hintView2 != null) {
					this.activity.hintView2.setSelected(false);
				}
				//设置头像
				if (this.activity.avatarView != null && this.activity.imageLoader != null) {
					Drawable drawable = this.activity.imageLoader.getDrawable2(this.activity.personalData.userHeadImgUrl);
					// A valid cached avatar is scaled and rounded at once. Otherwise the load is
					// submitted with default_big_avatar, and AvatarLoadCallback applies the same
					// scaling when it finishes.
					if (BitmapUtils.isDrawableInvalid(drawable)) {
						this.activity.imageLoader.submitLoad(this.activity.personalData.userHeadImgUrl, R.drawable.default_big_avatar, new AvatarLoadCallback(this));
					}else {
						Bitmap mBitmap = ((BitmapDrawable)drawable).getBitmap();
						mBitmap = Bitmap.createScaledBitmap(mBitmap, this.activity.avatarBitmap.width, this.activity.avatarBitmap.height, true);
						mBitmap = BitmapUtils.roundBitmap(mBitmap, this.activity.avatarBitmap.width, this.activity.avatarBitmap.height);
						this.activity.avatarView.setImageBitmap(mBitmap);
					}
				}

				//设置服务器返回的用户昵称
				if (this.activity.nameView != null) {
					this.activity.nameView.setText(this.activity.personalData.nickName);
					// LayoutWidthListener and VipImageCallback also send message 1000; here it
					// follows the name change.
					this.activity.uiHandler.sendEmptyMessage(1000);
				}
				//从vip状态图获取vip等级的宽度
				if (this.activity.vipView != null && this.activity.imageLoader != null) {
					// The badge width is recorded in VipImageCallback. The hint URL is kept as the
					// view's tag.
					this.activity.imageLoader.submitLoad(this.activity.personalData.userVipLevelUrl, 0, new VipImageCallback(this));
					this.activity.vipView.setTag(this.activity.personalData.vipHintUrl);
				}

				//设置熊猫币的数量
				if (this.activity.overageView != null) {
					// The cast to int drops any fractional part before display.
					this.activity.overageView.setText(String.valueOf((int)this.activity.personalData.userPandaCoin));
				}
				//设置昵称
				if (this.activity.nicknameView != null) {
					this.activity.nicknameView.setText(this.activity.personalData.nickName);
				}
				//设置点击事件
				if (this.activity.accountPanel != null) {
					this.activity.accountPanel.setOnClickListener(this.activity.clickListener);
				}

				if (this.activity.giftAccountView != null) {
					this.activity.giftAccountView.setOnClickListener(this.activity.clickListener);
				}
				//设置赠送熊猫币的数量
				if (this.activity.giftCoinView != null) {
					this.activity.giftCoinView.setText(String.valueOf((int)this.activity.personalData.userPandaGiftCoin));
				}

				//是否已签到
				this.activity.metaReady = this.activity.personalData != null && this.activity.personalData.signIn ? true : !NdDataHelper.needSignIn();
				this.activity.updateRightButton(this.activity.metaReady);

				//元素列表
				if (this.activity.metadatas != null) {
					this.activity.metadatas = MetaDetailHelper.getMetadatas(this.activity.personalData);
				}

				//展示我的元素
				this.activity.fillMetaLayout(this.activity.metaLayout, this.activity.metadatas);
			}else {
				// Shows the server's errMsg when present, else network_slow. scrollView is made
				// visible even though its content is not filled.
				ToastUtil.showToast(TextUtils.isEmpty(((NdPersonalData)this.activity.personalData).errMsg) ? this.activity.getString(R.string.network_slow) : ((NdPersonalData)this.activity.personalData).errMsg);
				this.activity.scrollView.setVisibility(View.VISIBLE);
			}
		}
		this.activity.needReload = false; //不需要重新加载
	}

}
