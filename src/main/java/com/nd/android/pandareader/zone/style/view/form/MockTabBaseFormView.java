/*
 * Shared base for the mock tab form views, holding static helpers for selection animation, for
 * recording a comment action result and for refreshing a style screen, plus click dispatch for
 * StyleForm7 buttons. handleFormClick reads the action type from the form's href. It either
 * forwards the click to the style click listener or runs it through NdActionHelper.doUserAction,
 * with post data and a result listener chosen per type. Flags and values for the post data come
 * from the enclosing StyleLayout's extras via getLayoutBoolean and getLayoutInt, which fall back
 * to false and 0 when no layout is attached.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.SidebarActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.CommentDataManager;
import com.nd.android.pandareader.zone.ndaction.NdAction;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.style.StyleFormGroup;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.NdDataConst.FormStyle;
import com.nd.netprotocol.NdStyleFormData;

import java.util.ArrayList;

/**
 * 虚拟样式模块<br/>
 */
abstract public class MockTabBaseFormView extends FormView {
	public MockTabBaseFormView(Context context) {
		super(context);
	}

	public MockTabBaseFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 更新选中状态，需要时播放缩放动画 */
	static void updateSelectState(View viewForm, View imgV, boolean bAnimate, boolean bSelected) {
		if (null != viewForm && null != imgV) {
			// Marks imgV selected and disables viewForm while it is selected, so a selected button
			// takes no clicks until it is deselected.
			imgV.setSelected(bSelected);
			viewForm.setEnabled(!bSelected);
			if (bAnimate) {
				// Scales from 1.0 to 1.2 around the view's centre over 300 ms. Without fill-after,
				// the view returns to normal size when the animation ends, and clearAnimation
				// first cancels any run still in progress.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setStartOffset(0L);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				animation.setDuration(300L);
				animation.setFillAfter(false);
				animation.setRepeatCount(0);
				imgV.clearAnimation();
				imgV.startAnimation(animation);
			}
		}
	}

	/** 将操作结果以评论id为键保存 */
	static void sendCommentResult(MockTabBaseFormView formView, StyleLayout styleLayout, String key, int value) {
		if (null != styleLayout) {
			int position = formView.getExtraInt("item_position");
			// item_position is 1-based: 0 or less means no position and nothing is stored. A value
			// of 3, for example, becomes index 2 into the groups from
			// StyleHelper.groupByFormIndex.
			if (position > 0) {
				NdStyleFormData formData = styleLayout.getFormData();
				position--;
				FormEntity formEntity = null;
				if (null != formData && position >= 0) {
					ArrayList list = StyleHelper.groupByFormIndex(formData);
					if (null != list && !list.isEmpty() && position < list.size()) {
						StyleFormGroup group = (StyleFormGroup) list.get(position);
						if (null != group && null != group.entities && !group.entities.isEmpty()
								&& group.entities.size() > 0) {
							// Only the first entity of the group, and then its first style form,
							// are consulted.
							formEntity = (FormEntity) group.entities.get(0);
						}
					}
				}

				if (null != formEntity) {
					StyleForm styleForm = formEntity.getStyleForm(0);
					if (null != styleForm && (styleForm instanceof FormEntity.StyleForm9)) {
						String commentId = ((FormEntity.StyleForm9) styleForm).commentId;
						// The bundle holds the comment id under command_id and the result under
						// the given key, and it is stored in CommentDataManager under that comment
						// id.
						Bundle bundle = new Bundle();
						bundle.putString("command_id", commentId);
						try {
							bundle.putInt(key, value);
						} catch (Exception e) {
							LogUtils.error(e);
						}
						CommentDataManager.getInstance().put(commentId, bundle);
					}
				}
			}
		}
	}

	/** 刷新栈中的样式页面 */
	static void refreshStyleActivity() {
		ActivityStack.getInstance();
		// Looks at the activity at stack position 2 and refreshes it only if it is a StyleActivity
		// or SidebarActivity; any other type or an empty slot is left alone.
		BaseActivity activity = ActivityStack.getActivityAt(2);
		if (null != activity) {
			if (activity instanceof StyleActivity) {
				((StyleActivity) activity).refresh(false, true);
			} else if (activity instanceof SidebarActivity) {
				((SidebarActivity) activity).refresh(false, true);
			}
		}
	}

	/** 触发form按钮点击事件 */
	protected final void handleFormClick(View viewForm, View imgV, boolean bCheckV, TextView textV, FormEntity.StyleForm7 styleForm) {
		//按钮链接处理
		switch (NdAction.getActionType(styleForm.href)) {
			// NONE means the href carries no known action, so it is handed to the style click
			// listener as a widget button click together with this view and its extras.
			case NONE:
				if (null != onStyleClickListener) {
					onStyleClickListener.onStyleClicked(FormStyle.OPT_WIDGET_BUTTON, styleForm.href, this, extras);
				}
				break;

			// Flower and egg post 1 or 0 for whether the layout already records one, and both go
			// through openStyleLink with its caption listener.
			case FLOWER:  //送鲜花
				boolean hasFlower = getLayoutBoolean("data_has_flower");
				openStyleLink(viewForm, imgV, bCheckV, textV, styleForm, hasFlower);
				break;

			case EGG:  //扔鸡蛋
				boolean hasEgg = getLayoutBoolean("data_has_egg");
				openStyleLink(viewForm, imgV, bCheckV, textV, styleForm, hasEgg);
				break;

			// Chapter and batch actions post the form's caption as data, with a listener given
			// this view and the text view.
			case CHAPTER:  //章节
			case BATCH:
				Context context = getContext();
				if (null != context && (context instanceof Activity) && null != styleForm) {
					String strFullActionURL = styleForm.href;
					String strPostData = styleForm.caption;

					final Activity curActivity = (Activity) context;
					NdActionHelper.doUserAction(curActivity, strFullActionURL, strPostData, new MockTabBaseCountOnlyListener(this, textV));
				}
				break;

			// Reverting a comment posts empty data and uses a listener that holds only this view.
			case REVERT_COMMENT:
				context = getContext();
				if (null != context && (context instanceof Activity) && null != styleForm) {
					String strFullActionURL = styleForm.href;
					String strPostData = "";

					final Activity curActivity = (Activity) context;
					NdActionHelper.doUserAction(curActivity, strFullActionURL, strPostData, new MockTabBaseRefreshListener(this));
				}
				break;

			case COMMEND:  //点赞默认调用点赞处理逻辑
				// An up vote posts 1 or 0 from data_comment_has_up_vote, and its listener gets the
				// text view, form view, image view and check flag.
				boolean hasCommend = getLayoutBoolean("data_comment_has_up_vote");
				context = getContext();
				if (null != context && (context instanceof Activity) && null != styleForm) {
					String strFullActionURL = styleForm.href;
					String strPostData = String.valueOf(hasCommend ? 1 : 0);

					final Activity curActivity = (Activity) context;
					NdActionHelper.doUserAction(curActivity, strFullActionURL, strPostData, new MockTabBaseCountListener(this, textV, viewForm, imgV, bCheckV));
				}
				break;

			case REWARD_COMMENT:
				context = getContext();
				if (null != context && (context instanceof Activity) && null != styleForm) {
					int oldPandaResType = getLayoutInt("data_old_panda_restype");
					String strFullActionURL = styleForm.href;
					// The stored resource type is sent as its decimal string, e.g. 3 becomes "3";
					// with no layout attached it is "0".
					String strPostData = oldPandaResType + "";

					final Activity curActivity = (Activity) context;
					NdActionHelper.doUserAction(curActivity, strFullActionURL, strPostData, new MockTabBaseRewardListener(this, textV));
				}
				break;

			default:
				break;
		}
	}

	private void openStyleLink(View viewForm, View imgV, boolean bCheckV, TextView textV, FormEntity.StyleForm7 styleForm, boolean hasData) {
		Context context = getContext();
		// Like the action cases above, this needs an Activity context and a form; otherwise the
		// click does nothing.
		if (null != context && (context instanceof Activity) && null != styleForm) {
			String strFullActionURL = styleForm.href;
			String strPostData = String.valueOf(hasData ? 1 : 0);

			final Activity curActivity = (Activity) context;
			NdActionHelper.doUserAction(curActivity, strFullActionURL, strPostData, new MockTabBaseCaptionListener(this, textV, styleForm, viewForm, imgV, bCheckV));
		}
	}

	protected final int getLayoutInt(String name) {
		StyleLayout styleLayout = getStyleLayout();
		return (null != styleLayout) ? styleLayout.getIntExtra(name) : 0;
	}

	protected final boolean getLayoutBoolean(String name) {
		StyleLayout styleLayout = getStyleLayout();
		return (null != styleLayout) ? styleLayout.getBooleanExtra(name) : false;
	}
}
