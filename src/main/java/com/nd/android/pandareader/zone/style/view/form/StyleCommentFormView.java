/*
 * Builds a list of comment rows from server form data and renders each comment body as HTML in a
 * WebView. onDataBound accepts either a whole FormEntity page or a single StyleForm row and turns
 * it into a vertical LinearLayout, with an optional caption header on top. createFormView fills
 * one inflated row from a StyleForm9: header and footer visibility, cover or avatar, child
 * replies, badges and counts. commentType comes from the bound bundle and fromUserGrade from the
 * activity intent; together they decide which badges, counts and click targets appear.
 * onDataChanged passes the pagination built during binding to the more-listeners, and getChildView
 * maps touch coordinates to the view that was hit.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.view.ILinearLayout;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.android.pandareader.zone.style.BitmapDrawableCache;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.android.pandareader.zone.style.view.FormAction;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.PageDirection;
import com.nd.android.pandareader.zone.style.view.StyleAvatarView;
import com.nd.android.pandareader.zone.style.view.StyleBookCoverView;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData.ExtendPagination;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm9;
import com.nd.netprotocol.NdDataConst.FormStyle;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdDataConst;

public class StyleCommentFormView extends FormView {
	// values of commentType, read from the "FrameCommentType" extra
	private static final int TYPE_DEFAULT = 0;
	private static final int TYPE_COMMENT = 1;
	private static final int TYPE_FANS = 2;
	private static final int TYPE_QUEST = 3;
	private static final int TYPE_HONOR = 4;
	private static final int TYPE_NOVEL_UPDATE = 5;

	/**
	 * Set only in onDataBound from the bundle's "FrameCommentType"; stays 0 (TYPE_DEFAULT) when no
	 * bundle is given, and values outside 0..5 match none of the type checks.
	 */
	int commentType;
	/**
	 * Decimal text of the layout's "data_old_panda_restype" int extra, or "0" when there is no
	 * StyleLayout.
	 */
	String resType;
	/**
	 * One slot per data item, reallocated before rows are built; limitTextWidth subtracts
	 * itemSpaces[index] from the name width of top-level rows, so index must stay below the item
	 * count.
	 */
	int[] itemSpaces;
	/**
	 * Reallocated for each parent row that has replies, with one slot per child; limitTextWidth
	 * reads it by child position.
	 */
	int[] childSpaces;
	/**
	 * avatarInnerSize is the avatar background drawable size shrunk by 1dp in each dimension, and
	 * it feeds availableWidth.
	 */
	private PageSize avatarSize,avatarInnerSize;
	/**
	 * Kept across binds so an append reuses the same header instead of inflating a new one.
	 */
	private View captionView;
	/**
	 * WebView of the most recently built top-level row; refresh destroys it.
	 */
	WebView contentWebView;
	/**
	 * Cleared in onPrepare and created at most once per bind cycle, only when the server reports
	 * more records than it delivered.
	 */
	private BaseNdData.ExtendPagination pagination;
	/**
	 * Read from the activity intent; enables the book link on detail rows and the empty-state
	 * placeholder.
	 */
	private boolean fromUserGrade;
	/**
	 * Screen width minus the inner avatar width minus 52dp. For example, on a 720px screen with a
	 * 99px inner avatar and 52dp converting to 104px, it comes to 517px; limitTextWidth starts
	 * from this value.
	 */
	private int availableWidth;
	private Context context;
	LinearLayout listLayout;
	NdActionCallback actionListener = new StyleCommentResultListener(this);
	public StyleCommentFormView(Context context) {
		super(context);
		this.context = context;
	}

	public StyleCommentFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public final Enum getStyle() {
		return NdDataConst.FormStyle.COMMENT;
	}

	/**
	 * Returns null for a null entity, and otherwise a freshly inflated row with no parent. index
	 * selects the itemSpaces slot used for the name width, and isLastChild hides the row's
	 * divider. On detail entities it also records hasUpVote in the StyleLayout extras for other
	 * code to read.
	 */
	private View createFormView(FormEntity.StyleForm9 formEntity,boolean isLastChild, int index){
		View formView = null;
		if (formEntity != null) {
			
			boolean isCommentExtendDetail = formEntity.isCommentDetail;
			if (isCommentExtendDetail) {
				boolean hasUpVote = formEntity.hasUpVote;
				StyleLayout layoutView = getStyleLayout();
				if (layoutView != null) {
					layoutView.putBooleanExtra("data_comment_has_up_vote", hasUpVote);
				}
			}
			// Inflated without a parent, so the layout params passed by addFormView decide the
			// row's width and height.
			formView = View.inflate(getContext(),R.layout.style_comment, null);
			ILinearLayout infoPanel = (ILinearLayout) formView.findViewById(R.id.panel_info);
			//设置点击事件与背景样式
			bindClickListener(infoPanel, NdDataConst.FormStyle.COMMENT, formEntity);
			infoPanel.setOnInterceptTouchListener(new CommentFormListener(this));
			infoPanel.setOnTouchListener(new PressFeedbackTouchListener(this, formView));
			
			// 顶部信息: 昵称|封面
			if (!TextUtils.isEmpty(formEntity.userName)
					|| !TextUtils.isEmpty(formEntity.subTitle)
					|| formEntity.isClub
					|| formEntity.rewardCoin > 0) {
				attachView(formView.findViewById(R.id.userName),2);
				formView.findViewById(R.id.top).setVisibility(View.VISIBLE);
			}
			
			// 底部信息: 状态|统计
			if (!TextUtils.isEmpty(formEntity.statInfo)
					|| formEntity.msgCount > 0
					|| formEntity.upCount > 0
					|| formEntity.isUp) {
				formView.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			}
			
			// A book cover replaces the avatar only for non-detail rows that carry a book link;
			// every other row shows the avatar.
			if (!TextUtils.isEmpty(formEntity.bookHref) && !formEntity.isCommentDetail) {
				//显示封面
				String img = formEntity.img;
				String bookHref = formEntity.bookHref;
				if (formView != null) {
					StyleBookCoverView objectView = (StyleBookCoverView) formView.findViewById(R.id.cover);
					objectView.setDrawablePullover(drawablePullover);
					objectView.setImageUrl(img);
					objectView.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(bookHref)) {
						objectView.setOnClickListener(new CommentStyleClickListener(this, bookHref));
					}
				}
			}else{
				String img = formEntity.img;
				String userNameHref = formEntity.userNameHref;
				boolean isCommentDetail = formEntity.isCommentDetail;
				if (formView != null) {
					StyleAvatarView avatarView = (StyleAvatarView) formView.findViewById(R.id.avatar);
					if (null != avatarView) {
						avatarView.setVisibility(View.VISIBLE);
						// Without an image URL or a drawable loader, the avatar stays visible but
						// gets no image and no press selector.
						if (!TextUtils.isEmpty(img)&&null!=drawablePullover) {
							avatarView.setDrawablePullover(drawablePullover);
							avatarView.setDrawableObserver(drawableObserver);
							avatarView.setAvatarUrl(img);
							//点击头像交互
							if (!isCommentDetail&&!TextUtils.isEmpty(userNameHref)) {
								avatarView.setOnAvatarClickListener(new StyleCommentFormClickListener(this, userNameHref,img));
							} else {
								avatarView.setAvatarSelector(null);
							}
						} 
						else {
							avatarView.setAvatarSelector(null);
						}
					}
				}
			}
			
			//去评论详情页的书名
			if (!TextUtils.isEmpty(formEntity.bookHref)&&formEntity.isCommentDetail && fromUserGrade) {
				String bookHref = formEntity.bookHref;
				if (formView != null) {
					TextView objectView = (TextView)formView.findViewById(R.id.bookDetail);
			        if(!TextUtils.isEmpty(bookHref) && objectView!=null){
			    		objectView.setVisibility(View.VISIBLE);
			            objectView.setOnClickListener(new StyleCommentStyleClickListener(this, bookHref));
					}
					attachView(objectView,10);
				}
				
			}
			
			setHtmlText(formView, R.id.userName, formEntity.userName);
			setHtmlTextWithImageGetter(formView, R.id.subTitle, formEntity.subTitle, index,false);
			// Depends on itemSpaces already being sized for this index, which onDataBound does
			// before calling here.
			limitTextWidth(formView, R.id.userName, index,false,formEntity);
			// 标题
			setHtmlText(formView, R.id.commentTitle, formEntity.commentTitle);
			// 内容
			contentWebView = loadContentWebView(formView, R.id.content, formEntity.content, formEntity.maxRows,formEntity.score,formEntity.href, false);
			//字评论
			if (formEntity.childList != null && formEntity.childList.size() > 0) {
				int len = formEntity.childList.size();
				childSpaces = new int[len];
				FormEntity.StyleForm9 child;
				View childView;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin=ReaderUtils.dpToPixels(8);
				layoutParams.bottomMargin=ReaderUtils.dpToPixels(12);
				for (int i = 0; i < len; i++) {
					child = (FormEntity.StyleForm9) formEntity.childList.get(i);
					childView = null;
					if (child != null) {
						childView = View.inflate(getContext(),R.layout.layout_child_comment, null);
						if (!TextUtils.isEmpty(child.userName)
								|| !TextUtils.isEmpty(child.subTitle)
								|| child.isClub
								|| child.rewardCoin > 0) {
							childView.findViewById(R.id.c_top).setVisibility(View.VISIBLE);
						}
						
						if (!TextUtils.isEmpty(child.statInfo) || child.msgCount > 0 || child.upCount > 0 || child.isUp) {
							childView.findViewById(R.id.c_bottom).setVisibility(View.VISIBLE);
						}
						
						setHtmlText(childView, R.id.c_userName,	child.userName);
						setHtmlTextWithImageGetter(childView, R.id.c_subTitle, child.subTitle, i,true);
						limitTextWidth(childView, R.id.c_userName,i,true,child);
						setHtmlText(childView, R.id.c_commentTitle,	child.commentTitle);
						// Reply bodies are always clamped to 3 lines, whatever the child's own
						// maxRows is.
						loadContentWebView(childView,R.id.c_content, child.content,3, child.score, child.href,true);
						setHtmlText(childView, R.id.c_statInfo, child.statInfo);
						// Reply badges show either when the reply is a detail entry or when the
						// list is of comment type, so either condition is enough.
						if (child.isCommentDetail) {
							setImageVisible(childView, R.id.c_isClub, child.isClub);
							setImageVisible(childView, R.id.c_isUp,child.isUp);
						}
						if (TYPE_COMMENT==commentType) {
							setImageVisible(childView, R.id.c_isClub, child.isClub);
							setImageVisible(childView, R.id.c_isUp,	child.isUp);
						}
					}
					infoPanel.addView(childView, layoutParams);
				}
			}
			
			setHtmlText(formView, R.id.statInfo, formEntity.statInfo);
			
			// On detail rows a positive maxRows means the body is clamped, so an expand link is
			// shown. Its listener receives the full content and score, which buildExpandedHtml can
			// render without a line limit.
			if (formEntity.isCommentDetail) {
				String content=formEntity.content;
				int maxRows=formEntity.maxRows;
				int score=formEntity.score;
				if (maxRows>0&&formView!=null) {
					TextView objectView = (TextView) formView.findViewById(R.id.extend);
					objectView.setVisibility(View.VISIBLE);
					objectView.setOnClickListener(new StyleCommentExpandClickListener(this,content, score, objectView));
				}
				
				//评论详情页的加精，推荐
				setImageVisible(formView, R.id.isClub, formEntity.isClub);
				setImageVisible(formView, R.id.isUp, formEntity.isUp);
			}
			
			// Reply, up and reward counts appear only in non-detail rows whose type is not one of
			// 2 to 5; setCountText still hides zero or negative counts.
			if (!formEntity.isCommentDetail && TYPE_FANS!=commentType && TYPE_QUEST!=commentType 
					&& TYPE_HONOR!=commentType && TYPE_NOVEL_UPDATE!=commentType) {
				setCountText(formView, R.id.msgCount, formEntity.msgCount);
				setCountText(formView, R.id.upCount, formEntity.upCount);
				setCountText(formView, R.id.rewardCount, formEntity.rewardCoin);	
			}
			
			// Per-type extras: badges for comment lists, the reward coin box for fans lists, and
			// the formatted reward text for honor lists.
			if (TYPE_COMMENT==commentType) {
				// 是否为精华
				setImageVisible(formView, R.id.isClub, formEntity.isClub);
				// 推荐
				setImageVisible(formView, R.id.isUp, formEntity.isUp);
			}else if(TYPE_FANS==commentType){
				int rewardCoin = formEntity.rewardCoin;
				if (formView != null && rewardCoin>0) {
					LinearLayout vContainer = (LinearLayout)formView.findViewById(R.id.reward);
					TextView objectView = (TextView)vContainer.findViewById(R.id.rewardCoin);
					objectView.setText(String.valueOf(rewardCoin));
					vContainer.setVisibility(View.VISIBLE);
				}
			}else if (TYPE_HONOR==commentType) {
				//阅票标识
				int rewardCoin =formEntity.rewardCoin;
				if(formView!=null){
					TextView objectView = (TextView)formView.findViewById(R.id.yuepiao);
			        if(rewardCoin>0 && objectView!=null){
			        	objectView.setText(context.getString(R.string.yuepiao, rewardCoin));
				        objectView.setVisibility(View.VISIBLE);
			        }
				}
			} 
			
			// The last row hides its divider; a later bottom append turns it back on through
			// setChildViewDriver.
			if (isLastChild) {
				formView.findViewById(R.id.driver).setVisibility(View.GONE);
			}
			
			// Rows that navigate somewhere get a pressable background and a selector colour on the
			// name.
			if (!formEntity.isCommentDetail &&
					(!TextUtils.isEmpty(formEntity.href) || !TextUtils.isEmpty(formEntity.replyHref))) {
				formView.setBackgroundResource(R.drawable.bg_style_item_selector);
				TextView objectView = (TextView)formView.findViewById(R.id.userName);
				objectView.setTextColor(context.getResources().getColorStateList(R.color.uniform_red_black_selector));
			}
			if (!TextUtils.isEmpty(formEntity.replyHref)) {
				formView.setOnClickListener(new CommentReplyClickListener(this, formEntity));
			}
			
		}
		return formView;
	}
	/**
	 * 加载评论内容
	 * @param formView 当前项
	 * @param viewId 资源id
	 * @param html 要显示的内容
	 * @param maxLine 最大行
	 * @param score 0~5
	 * @param url 回调路径
	 * @param isChild 是否子评论
	 * @return
	 */
	private WebView loadContentWebView(View formView, int viewId, String html,int maxLine,int score,String url,boolean isChild) {
		WebView contentView = null;
		if (formView != null && viewId != 0 && (!TextUtils.isEmpty(html) || (score>0))) {
			String newHtml = html;
			// For quest lists, a body split by a carriage return into exactly two parts keeps the
			// first part as the body and shows the trimmed second part in the note view. For
			// example, "ask\rreply" shows "ask" and puts "reply" in the note; any other part count
			// leaves the whole string as the body.
			if (!TextUtils.isEmpty(html)&&(TYPE_QUEST==commentType)) {
				String[] array = newHtml.split("\\\r");
				if (array != null && array.length == 2) {
					newHtml = array[0];
					String firstReplyContent = array[1];
					firstReplyContent=StyleHelper.trimLineBreaks(firstReplyContent);
					if (!TextUtils.isEmpty(firstReplyContent) ) {
				        TextView objectView = (TextView)formView.findViewById(R.id.note);
						objectView.setText(getContext().getString(R.string.note, firstReplyContent));
						objectView.setVisibility(View.VISIBLE);
					}
				}
			}
			contentView = (WebView) formView.findViewById(viewId);
			// Top-level rows that have a link make the WebView non-clickable so the tap reaches
			// the row's own listener.
			if (!TextUtils.isEmpty(url)&&!isChild) {
				contentView.setClickable(false);
			}
			// Only when Build.MODEL equals this exact string is an opaque background used (white
			// for replies, common background otherwise); all other devices get a transparent
			// WebView.
			if ("MI 1SC".equals(Build.MODEL)) {
				if (isChild) {
					contentView.setBackgroundColor(Color.WHITE);
				}else {
					contentView.setBackgroundColor(getResources().getColor(R.color.common_background));
				}
			}else {
				contentView.setBackgroundColor(0x00000000);
			}
			ReaderUtils.setLayerTypeSafe(contentView,View.LAYER_TYPE_SOFTWARE);
			contentView.loadDataWithBaseURL(null, buildContentHtml(newHtml,maxLine,score,isChild), "text/html", "utf-8", null);
			contentView.setVisibility(View.VISIBLE);
		}
		return contentView;
	}

	/**
	 * The whole comment once "expand" is tapped: the same page with no line limit.
	 */
	final String buildExpandedHtml(String content, int score) {
		return buildContentHtml(content, 0, score, false);
	}

	/**
	 * 组装评论内容
	 * @param content 要显示的内容
	 * @param maxRow 最大行
	 * @param score 0~5
	 * @param bChild 是否子评论
	 * @return
	 */
	private static String buildContentHtml(String content, int maxRow, int score, boolean bChild) {
		StringBuffer contentHtml = new StringBuffer();
		PageSize pageSize = PageSize.getInstance();
		String lineSpace="1.4";
		String fontSize="1.00em";
		String imgSize = "17px";
		if (pageSize.width >= 720 && pageSize.height >= 1280) {
			lineSpace = "1.4";
			fontSize = "1.1em";	
			imgSize = "18px";
			
			if (bChild) {
				lineSpace = "1.3";
				fontSize = "1.05em";
			}
		} else {
			lineSpace = "1.4";
			fontSize = "1.00em";
			imgSize = "17px";
			
			if (bChild) {
				lineSpace = "1.3";
				fontSize = "0.95em";
				imgSize = "16px";
			}
		}
		contentHtml
			.append("<p style='line-height: ")
			.append(lineSpace)
			.append("; font-size: ")
			.append(fontSize)
			.append("; text-overflow: ellipsis; white-space: normal; overflow: hidden; display: -webkit-box; padding:0; margin:0; word-break:break-all;");
		
		// The clamp works only together with the display:-webkit-box and vertical box orient set
		// around it, which ends overflowing text with an ellipsis.
		if (maxRow > 0) {
			contentHtml
				.append("-webkit-line-clamp: ")
				.append(maxRow)
				.append(";");
		}
		contentHtml
			.append(" -webkit-box-orient: vertical;'>");
			
		// Draws min(score, 5) full stars and then 5 - score empty ones. For example, score 3 gives
		// 3 full and 2 empty; score 7 gives 5 full and no empty, since the second loop never runs.
		if (score > 0) {
			int i = 0;
			for (; i < score && i < 5; i++) {
				contentHtml
					.append("<img src='file:///android_asset/rating_star_full_s.png' width='")
					.append(imgSize)
					.append("' height='")
					.append(imgSize)
					.append("' style='vertical-align: middle;'/>");
			}
			for (i = 0; i < 5 - score; i++) {
					contentHtml
						.append("<img src='file:///android_asset/rating_star_empty_s.png' width='")
						.append(imgSize)
						.append("' height='")
						.append(imgSize)
						.append("' style='vertical-align: middle;'/>");
			}	
		}
		contentHtml.append("<span>");
		
		if (score > 0) {
			contentHtml.append("&nbsp;&nbsp;");
		}
		// content is inserted as is without escaping, so any markup in it is rendered; a null
		// content would print the text "null".
		contentHtml.append(content).append("</span></p>");
		return contentHtml.toString();
	}
	
	/**
	 * Html多行缩进处理
	 * @param formView 当前项
	 * @param viewId 标题id
	 * @param index 当前位置
	 * @param bHtml 是不是子评论
	 * @param child
	 */
	private void limitTextWidth(View formView, int viewId,int index,boolean bHtml,FormEntity.StyleForm9 child) {
		if (formView != null) {
			TextView objectView = (TextView)formView.findViewById(viewId);
			int maxWidth=availableWidth;
			if (TYPE_COMMENT==commentType||child.isCommentDetail) {
				if(child.isClub){
					maxWidth-=BitmapUtils.getResourceSize(R.drawable.comment_club).width+ReaderUtils.dpToPixels(5);
				}			
				
				if(child.isUp){
					maxWidth-=BitmapUtils.getResourceSize(R.drawable.comment_up).width+ReaderUtils.dpToPixels(5);
				}
			}
			if (!bHtml) {
				maxWidth-=itemSpaces[index];
			}else {
				maxWidth-=childSpaces[index]+ReaderUtils.dpToPixels(24);
			}
			if (!TextUtils.isEmpty(child.userName) && (int) Layout.getDesiredWidth(child.userName,objectView.getPaint()) > maxWidth) {
				objectView.setWidth(maxWidth);
			}
			attachView(findViewById(R.id.userName),2);
		}
	}

	/**
	 * An empty html leaves the view at its layout visibility, since nothing here ever hides it.
	 */
	private void setHtmlText(View formView, int viewId, String html) {
		if (formView != null && viewId != 0) {
			TextView objectView = (TextView)formView.findViewById(viewId);
	        if(!TextUtils.isEmpty(html) && objectView!=null){
	            objectView.setText(Html.fromHtml(html));
	            objectView.setVisibility(View.VISIBLE);
			}
			attachView(objectView,2);
		}
	}
	/**
	 * 解析html图片标签
	 * @param formView 当前项
	 * @param viewId html文本属性控件id
	 * @param html 要解析的信息
	 * @param index 当前项的索引位置
	 * @param bChild 是否是子评论
	 */
	private void setHtmlTextWithImageGetter(View formView, int viewId, String html,int index,boolean bChild) {
		if (formView != null && viewId != 0) {
			TextView objectView = (TextView)formView.findViewById(viewId);
	        if(!TextUtils.isEmpty(html) && objectView!=null){
	            objectView.setText(Html.fromHtml(html, new StyleCommentImageGetter(this,bChild,index), null));
	            objectView.setVisibility(View.VISIBLE);
			}
			attachView(objectView,2);
		}
	}
	
	/**
	 * Only ever shows the image; a false flag leaves the visibility from the inflated layout.
	 */
	private void setImageVisible(View formView,int viewId,boolean bVisible){
		if (formView != null && viewId != 0) {
			ImageView objectView = (ImageView)formView.findViewById(viewId);
	        if (bVisible && objectView!=null) {
	            objectView.setVisibility(View.VISIBLE);
			}
			attachView(objectView,16);
		}
	}
	
	/**
	 * In FRIST mode each row is inserted at the top, just below the caption when it is in the
	 * list; otherwise rows are appended at the end.
	 */
	private void addFormView(LinearLayout listView, View formView) {
		if (listView != null && formView != null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			if (appendMode == PageDirection.FRIST) {
				listView.addView(formView, isCaptionAttached() ? 1 : 0, layoutParams);
			} else {
				listView.addView(formView, layoutParams);
			}
		}
	}

	/**
	 * Static entry point that lets the listeners open the operation dialog for a given row.
	 */
	static void handleReply(StyleCommentFormView view, String href, String bookHref, String replyHref, View anchorView) {
		view.showOperationDialog(href, bookHref, replyHref, anchorView);
	}

	/**
	 * The dialog has two items (book detail, reply) when a book link exists and only the reply
	 * item otherwise; the click listener gets bookHref so it can tell which layout was shown.
	 */
	private void showOperationDialog(String href, String bookHref, String replyHref, View anchorView) {
		String[] items = !TextUtils.isEmpty(bookHref)
				? new String[]{getContext().getString(R.string.book_detail_btn),
				getContext().getString(R.string.comment_confirm)}
				: new String[]{getContext().getString(R.string.comment_confirm)};
		new DialogBuilder(getContext()).setTitle(R.string.fileoperationtitle)
				.setNegativeButton(R.string.cancel, new CommentCancelClickListener(this))
				.setItems(items, new CommentDialogClickListener(this, bookHref, anchorView, href, replyHref)).create().show();
	}

	/**
	 * Only positive values are written back to the entity and shown, so a zero or negative value
	 * keeps the previous count.
	 */
	static void updateCounts(FormEntity.StyleForm9 formEntity, View formView, int upCount, int rewardCoin) {
		if (formEntity != null) {
			if (upCount > 0) {
				formEntity.upCount = upCount;
				setCountText(formView, R.id.upCount, upCount);
			}
			if (rewardCoin > 0) {
				formEntity.rewardCoin = rewardCoin;
				setCountText(formView, R.id.rewardCount, rewardCoin);
			}
		}
	}

	private static String buildScoreHtml(String content, int score) {
		return buildContentHtml(content, 0, score, false);
	}

	/**
	 * Falls back to 0 when no StyleLayout is attached.
	 */
	private int getLayoutValue(String key) {
		StyleLayout layout = getStyleLayout();
		return layout != null ? layout.getIntExtra(key) : 0;
	}

	@Override
	public final void onPrepare() {
		super.onPrepare();
		pagination = null;
	}

	/**
	 * The caption counts only while it is actually a child of listLayout, which must exist
	 * whenever captionView is set.
	 */
	private boolean isCaptionAttached() {
		return captionView != null && listLayout.indexOfChild(captionView) != -1;
	}

	@Override
	public final View getChildView(int x, int y) {
		View targetView = null;
		View itemView = findHitChild(listLayout, x, y);
		if (itemView != null) {
			if (itemView == captionView) {
				View tabBtnView = itemView.findViewById(R.id.panel_top_caption);
				if (tabBtnView != null) {
					targetView = findHitChild(tabBtnView, x, y);
				}
			} else {
				int partnerTop = 0;
				if (captionView != null && captionView.getVisibility() != View.GONE) {
					partnerTop = captionView.getTop();
				}
				int newX = x - itemView.getLeft();
				int newY = y - partnerTop-itemView.getTop();
				View contentView = findHitChild(itemView, newX, newY);
				if (contentView != null && contentView instanceof ViewGroup) {
					newX -= contentView.getLeft();
					newY -= contentView.getTop();
					View infoPanel = findHitChild(contentView, newX, newY);
					if(infoPanel!=null){
						if (infoPanel.getId()==R.id.panel_left) {
							targetView = findHitChild(infoPanel, newX, newY);
						}else {
							View bookDetail = infoPanel.findViewById(R.id.bookDetail);
							if (isHit(bookDetail,newX,newY)) {
								targetView=bookDetail;
							}else {
								if (TYPE_DEFAULT==commentType||TYPE_COMMENT==commentType) {
									targetView=itemView;
								}
							}
						}
					}
				}
			}
						
		}
		return targetView;
	}
	
	/**
	 * Static so that updateCounts can reuse it; a count of zero or less leaves the view untouched.
	 */
	static void setCountText(View formView, int viewId, int count) {
		if (formView != null && viewId != 0) {
			TextView objectView = (TextView)formView.findViewById(viewId);
	        if(count>0 && objectView!=null){
				objectView.setText(String.valueOf(count));
		        objectView.setVisibility(View.VISIBLE);
	        }
		}		
	}
	
	
	@Override
	public final void onDataBound(Object data, Bundle bundle) {
		super.onDataBound(data, bundle);
		avatarSize = BitmapUtils.getResourceSize(R.drawable.avater_bg);
		avatarInnerSize=new PageSize(avatarSize.width-ReaderUtils.dpToPixels(1), 
				avatarSize.height-ReaderUtils.dpToPixels(1));
		Activity activity = this.getActivity();
		if (activity != null) {
			Intent intent = activity.getIntent();
			fromUserGrade =intent.getBooleanExtra("param_key_from_usergrade", false);
		}
		PageSize pageSize=PageSize.getInstance();
		availableWidth = pageSize.width-avatarInnerSize.width-ReaderUtils.dpToPixels(52);
		
		LinearLayout resultView = null;
		if (data != null) {
			if (data instanceof FormEntity) {
				FormEntity entity = (FormEntity) data;
				int tabIndex = 0;
				if (bundle != null) {
					commentType = bundle.getInt("FrameCommentType");
					tabIndex = bundle.getInt("item_sub_tab_index", 0);
				}
				// A fresh bind (state NONE) drops the previous list; APPEND and REMOVE keep
				// working on the existing one.
				if (state == FormAction.NONE) {
					listLayout = null;
				}
				if (listLayout == null) {
					listLayout = new LinearLayout(getContext());
					listLayout.setOrientation(LinearLayout.VERTICAL);
				}
				
				// Only types 1 to 5 get a caption header; type 0 lists start directly with rows.
				if (TYPE_COMMENT==commentType ||TYPE_FANS==commentType||TYPE_QUEST==commentType ||
						TYPE_HONOR==commentType||TYPE_NOVEL_UPDATE==commentType) {
					View formCaptionView = captionView;           
					if (formCaptionView == null) {
						formCaptionView = View.inflate(this.getContext(),R.layout.layout_comment_caption, null);
					}
					                                           
					TextView objectView = (TextView)formCaptionView.findViewById(R.id.caption);
					objectView.setText(entity.caption);        
					if (!TextUtils.isEmpty(entity.subCaption)) { 
				        objectView = (TextView)formCaptionView.findViewById(R.id.subCaption);
						objectView.setText(entity.subCaption); 
						objectView.setVisibility(View.VISIBLE);
					}                                          
				
					Drawable rightDrawable=null;
					objectView = (TextView)formCaptionView.findViewById(R.id.tabBtnCaption);
					//肯定会显示
					if (!TextUtils.isEmpty(entity.tabButtonCaption)||TYPE_QUEST==commentType) {
						objectView.setText(entity.tabButtonCaption);
						if (TYPE_COMMENT==commentType) {
							rightDrawable=getResources().getDrawable(R.drawable.caption_comment);
						}else if (TYPE_FANS==commentType) {
							rightDrawable=getResources().getDrawable(R.drawable.caption_reward);
						}else if (TYPE_QUEST==commentType) {
							objectView.setTextColor(getResources().getColorStateList(R.color.uniform_light_gray));
							objectView.setBackgroundResource(R.drawable.caption_yuepiao_bg);
							objectView.setText(R.string.caption_note);
						}else if (TYPE_HONOR==commentType) {
							rightDrawable=getResources().getDrawable(R.drawable.caption_yuepiao);
						}else if(TYPE_NOVEL_UPDATE == commentType){
							rightDrawable=getResources().getDrawable(R.drawable.caption_cuigeng);
						}
						
						if (rightDrawable!=null) {
							rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
							objectView.setCompoundDrawables(rightDrawable, null, null, null);
							objectView.setCompoundDrawablePadding(ReaderUtils.dpToPixels(1));
						}
						
						// Quest lists get no tab click listener; the other captioned types get one
						// bound to the entity.
						if (TYPE_COMMENT==commentType || TYPE_FANS==commentType|| TYPE_HONOR==commentType || TYPE_NOVEL_UPDATE == commentType) {
							//设置样式返回类型
							objectView.setOnClickListener(new StyleCommentTabClickListener(this, entity));
						}
					} else {
						objectView.setVisibility(View.GONE);
					}
					attachView(objectView,2);
					captionView = formCaptionView;
					
					// The caption is added only on a fresh bind, because on append it is already
					// in the list.
					if (state == FormAction.NONE) {
						addFormView(listLayout, captionView);
					}
				}

				resType = String.valueOf(getLayoutValue("data_old_panda_restype"));
				getStyleView();
				
				// Rows are built only for COMMENT-style entities with items; an empty result in
				// the user-grade flow shows the placeholder instead.
				if (entity != null && entity.style == NdDataConst.FormStyle.COMMENT && entity.dataItemList != null&& !entity.dataItemList.isEmpty()) {
					int count = entity.dataItemList.size();	
					itemSpaces = new int[count];
					if (state == FormAction.REMOVE) {
						removeChildren(listLayout);
					} else {
						FormEntity.StyleForm mEntity;
						View mformView;
						// On append, building starts after the rows already present, minus one
						// when the caption is in the list. On a bottom append the previous last
						// row gets its divider back, because it was hidden when that row was last.
						int appendIndex = getAppendedCount(listLayout);
						int realGravity = (appendMode == PageDirection.FRIST) ? Gravity.TOP
								: Gravity.BOTTOM;
						if (state == FormAction.APPEND) {
							if (realGravity != Gravity.TOP) {
								setChildViewDriver(listLayout,appendIndex-1, R.id.driver,View.VISIBLE);
							}
							if (isCaptionAttached()) {
								appendIndex--;
							}
						}
						for (int i = appendIndex; i < count; i++) {
							// In FRIST mode every pass reads item 0, and such a row counts as last
							// only when there is exactly one item.
							mEntity = (FormEntity.StyleForm) entity.dataItemList.get(((realGravity == Gravity.TOP) ? 0 : i));
							if (mEntity != null && (mEntity instanceof FormEntity.StyleForm9)) {
								FormEntity.StyleForm9 formEntity=(FormEntity.StyleForm9)mEntity;
								boolean isLastChild = realGravity == Gravity.TOP ? (count == 1): isLastChild(i, count);
								mformView=createFormView(formEntity, isLastChild, i);
								// Rows with a motion URL but no reply link get the follow listener
								// as their click handler.
								if (!TextUtils.isEmpty(formEntity.getMotionUrl()) && TextUtils.isEmpty(formEntity.replyHref)) {
									bindClickListener(mformView,entity.style,formEntity,new StyleCommentFollowClickListener(this, formEntity,mformView));
								}
								addFormView(listLayout, mformView);
							}
						}
					}
					// Built once when more records exist than were delivered: page 1, page size
					// equal to this batch's size, and the server's total record count.
					if (entity.recordCount > count && pagination == null) {
						pagination=new BaseNdData.ExtendPagination();
						pagination.tabIndex = tabIndex;
						pagination.pageIndex = 1;
						pagination.pageSize = count;
						pagination.recordNum = entity.recordCount;
						pagination.listButtonAction = entity.listButtonAction;
						pagination.formView = StyleCommentFormView.this;
					}
					setDrawableObserver(BitmapDrawableCache.create());
				}else if(fromUserGrade)
				{
					resultView = listLayout;
					String caption = entity.caption;
					if (resultView != null) {
						int screenHeight = getResources().getDisplayMetrics().heightPixels;
						int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
						
						PageSize metaSize = BitmapUtils.getResourceSize(R.drawable.meta_none);
						int height = metaSize.height;
						LinearLayout linearLayout = new LinearLayout(getContext());
						linearLayout.setOrientation(LinearLayout.VERTICAL);
						
						ImageView imageView = new ImageView(getContext());
						imageView.setImageResource(R.drawable.meta_none);
						LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						imageLayoutParams.gravity = Gravity.CENTER;
						imageLayoutParams.topMargin = (screenHeight - statusBarHeight - ReaderUtils.dpToPixels(174) - height)/3 - ReaderUtils.dpToPixels(10);
						linearLayout.addView(imageView, imageLayoutParams);
						
						TextView textView = new TextView(getContext());
						textView.setText(getResources().getString(R.string.no_content, caption));
						textView.setTextColor(getResources().getColorStateList(R.color.uniform_light_gray));
						textView.setTextSize(20);
						LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						textLayoutParams.gravity = Gravity.CENTER;
						textLayoutParams.topMargin = ReaderUtils.dpToPixels(20);
						linearLayout.addView(textView, textLayoutParams);
						resultView.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
				}
				resultView = listLayout;
			} else {
				// The single-row path always builds a new listLayout with one slot in itemSpaces,
				// so createFormView uses index 0.
				if (data instanceof FormEntity.StyleForm) {
					FormEntity.StyleForm formEntity = (FormEntity.StyleForm) data;
					View formView;
					int index = bundle.getInt("data_index");
					int count = bundle.getInt("data_size");
					resType = String.valueOf(getLayoutValue("data_old_panda_restype"));
					if (formEntity != null) {
						itemSpaces = new int[1];
						formView=createFormView((FormEntity.StyleForm9)formEntity, isLastChild(index, count),0);
						listLayout = new LinearLayout(getContext());
						listLayout.setOrientation(LinearLayout.VERTICAL);
						addFormView(listLayout, formView);
						resultView = listLayout;
					}
				}
			}
		}
		// Only a fresh bind installs listLayout as the layout view; appends and removals change
		// the already installed list in place.
		if (state == FormAction.NONE) {
			setLayoutView(resultView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
	}

	@Override
	public final void onDataChanged(Object data, Bundle bundle) {
		boolean bNeedEntry = false;
		if (state == FormAction.NONE) {
			if (tabIndex == curTabIndex) {
				bNeedEntry = true;
			}
		}
		if (bNeedEntry) {
			if (hasNext) {
				if (styleViewMoreListener != null) {
					styleViewMoreListener.onPagination(pagination);
					styleViewMoreListener.onLoading(pagination == null);
				}
			} else {
				if (styleLayoutMoreListener != null) {
					styleLayoutMoreListener.onPagination(pagination);
					styleLayoutMoreListener.onLoading(pagination == null);
				}
			}	
		}
	}

	@Override
	public final void refresh() {
		super.refresh();
		if(contentWebView!=null){
			contentWebView.destroy();
		}
		
	}
	

}
