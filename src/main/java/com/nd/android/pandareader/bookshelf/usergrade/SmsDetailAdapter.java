/*
 * Adapter for a chat message list. Each row holds a panel for the other party and a panel for the
 * signed-in user. getView shows one of them depending on whether the entry's sendId equals selfId.
 * The activity must call the setters for items, names, avatar URLs, avatar loader, long-click
 * listener and display mode before getView runs, since getView reads those fields directly.
 * Avatars already in the DrawableCache are shown at once; the rest are requested asynchronously
 * into the row's ImageView.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader.zone.style.view.StyleAvatarView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdMessageData;

import java.util.ArrayList;

/**
 * 消息适配器
 */
public final class SmsDetailAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * A value of 2 stops getView from starting new asynchronous avatar loads; avatars already
	 * cached are still shown.
	 */
	private int displayMode;

	/**
	 * Size of the default_avatar bitmap, measured in the constructor. Every loaded avatar is
	 * scaled and rounded to this size, so it matches the placeholder.
	 */
	private int avatarWidth;
	private int avatarHeight;

	private DrawableCache avatarLoader;

	private View.OnLongClickListener longClickListener;
	/**
	 * Raw list of NdMessageData.Entry. getItem and getView cast each element, so an element of
	 * another type throws ClassCastException.
	 */
	private ArrayList items;

	/**
	 * Compared with each entry's sendId to decide which side of the row is shown.
	 */
	private String selfId;
	private String selfNickName;
	private String selfHeadImg;

	private String otherNickName;
	private String otherHeadImg;

	/**
	 * Set through setFooter; it is package-visible, unlike the other fields.
	 */
	EntryActionListener footer;

	public SmsDetailAdapter(Activity context) {
		this.context = context;
		//计算默认头像大小
		Bitmap mBitmap = ((BitmapDrawable)this.context.getResources().getDrawable(R.drawable.default_avatar)).getBitmap();			
		this.avatarWidth = mBitmap.getWidth();
		this.avatarHeight = mBitmap.getHeight();
	}

	public final void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public final void setLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	public final void setFooter(EntryActionListener footer) {
		this.footer = footer;
	}

	public final void setAvatarLoader(DrawableCache avatarLoader) {
		this.avatarLoader = avatarLoader;
	}

	public final void setSelfId(String selfId) {
		this.selfId = selfId;
	}

	public final void setItems(ArrayList items) {
		this.items = items;
	}

	public final void setSelfNickName(String selfNickName) {
		this.selfNickName = selfNickName;
	}

	public final void setSelfHeadImg(String selfHeadImg) {
		this.selfHeadImg = selfHeadImg;
	}

	public final void setOtherNickName(String otherNickName) {
		this.otherNickName = otherNickName;
	}

	public final void setOtherHeadImg(String otherHeadImg) {
		this.otherHeadImg = otherHeadImg;
	}

	@Override
	public final int getCount() {
		// With no items the list reports zero rows, so getView is not asked for any row.
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final Object getItem(int position) {
		return this.items != null ? (NdMessageData.Entry)this.items.get(position) : null;
	}

	@Override
	public final boolean isEnabled(int position) {
		// No row is enabled, so list item clicks do nothing. Interaction goes through the
		// long-click and resend listeners set on child views.
		return false;
	}

	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MessageViewHolder holder = null;
		// A new row inflates the layout and keeps its child views in a MessageViewHolder stored as
		// the view tag. A recycled row takes that holder back from the tag.
		if (convertView == null) {
			view = View.inflate(this.context, R.layout.usergrade_smsdetail_item, null);
			holder = new MessageViewHolder();
			view.setTag(holder);

			//others
			holder.otherPanel = view.findViewById(R.id.panel_other);
			StyleAvatarView avatarView = (StyleAvatarView)view.findViewById(R.id.other_avatar);
			avatarView.setAvatarDrawable(null); //设置默认头像
			avatarView.setAvatarSelector(null);
			// Only the inner ImageView is kept, so later avatar updates go straight to it.
			holder.otherAvatar = avatarView.getAvatarImage();
			holder.otherContent = (TextView)view.findViewById(R.id.other_content);
			holder.otherContentPanel = view.findViewById(R.id.panel_other_content);

			//self
			holder.minePanel = view.findViewById(R.id.panel_mine);
			avatarView = (StyleAvatarView)view.findViewById(R.id.mine_avatar);
			avatarView.setAvatarDrawable(null); //设置默认头像
			avatarView.setAvatarSelector(null);
			holder.mineAvatar = avatarView.getAvatarImage();
			holder.mineContent = (TextView)view.findViewById(R.id.mine_content);
			holder.mineContentPanel = view.findViewById(R.id.panel_mine_content);

			//time
			holder.timeView = (TextView)view.findViewById(R.id.inv_time);

			//resend button
			holder.sendButton = (Button)view.findViewById(R.id.btn_send);
		}else {
			Object tag = view.getTag();
			if (tag != null && tag instanceof MessageViewHolder) {
				holder = (MessageViewHolder)tag;
			}
		}
		
		//设置基本值
		holder.position = position;
		NdMessageData.Entry item = (NdMessageData.Entry)this.items.get(position);
		// A null entry skips all binding below.
		if (item != null) {
			holder.entry = item;
			//显示时间
			if (holder.entry.isShowSendTime) {
				holder.timeView.setText(SynchroManager.formatTime(item.sendTime));
				holder.timeView.setVisibility(View.VISIBLE);
			}else {
				holder.timeView.setVisibility(View.GONE);
			}

			//当前登录用户的消息
			if (item.sendId.equals(this.selfId)) {
				// The entry's name and avatar URL are overwritten with the adapter's current
				// values each time it is bound.
				item.sendNickName = this.selfNickName;
				item.sendHeadImg = this.selfHeadImg;
				//显示/隐藏面板
				holder.otherPanel.setVisibility(View.GONE);
				holder.minePanel.setVisibility(View.VISIBLE);

				//显示发送者头像
				if (this.avatarLoader != null) {
					// Both branches pass the same key. Only the URL differs between them.
					String key = "sms_avatar";
					Drawable drawable = this.avatarLoader.loadDrawable(key, item.sendHeadImg);
					if (drawable != null) {
						Bitmap mBitmap = ((BitmapDrawable)drawable).getBitmap();
						//缩放头像大小
						mBitmap = Bitmap.createScaledBitmap(mBitmap, avatarWidth, avatarHeight, true);
						mBitmap = BitmapUtils.roundBitmap(mBitmap, avatarWidth, avatarHeight);
						holder.mineAvatar.setImageBitmap(mBitmap); //设置头像
						// mineAvatarLoaded records whether a real avatar is showing. It is reset
						// to false below whenever the placeholder is used instead.
						holder.mineAvatarLoaded = true;
					}else {
						holder.mineAvatar.setImageResource(R.drawable.default_avatar); //设置默认头像
						holder.mineAvatarLoaded = false;
						// In display mode 2 the placeholder stays and no load starts. In any other
						// mode, displayImage loads the avatar into this row's ImageView at the
						// placeholder size.
						if (this.displayMode != 2) {
							this.avatarLoader.displayImage((AbsListView)parent, position, holder.mineAvatar, key, item.sendHeadImg, new PageSize(avatarWidth, avatarHeight));
						}
					}
				}

				//显示发送的消息内容
				if (MetaDetailHelper.checkMsgId(item.sendId, item.sendId)) {
					holder.mineContent.setText(item.content);
				}else {
					CaptionTextHelper.setCaptionText(this.context, holder.mineContent, item.content, null);
				}
				// The text and its panel both carry the entry as their tag, so the shared
				// long-click listener can tell which message was pressed on either target.
				holder.mineContent.setTag(item);
				holder.mineContent.setOnLongClickListener(this.longClickListener);
				holder.mineContentPanel.setTag(item);
				holder.mineContentPanel.setOnLongClickListener(this.longClickListener);

				//重发按钮
				if (TextUtils.isEmpty(item.autoId)) {
					holder.sendButton.setVisibility(View.VISIBLE); //设置重发按钮可见
					holder.sendButton.setOnClickListener(new ResendClickListener(this, holder, item));
				}else {
					holder.sendButton.setVisibility(View.GONE); //隐藏重发按钮
					// The click listener is cleared as well as hidden, so a recycled row cannot
					// resend another row's message.
					holder.sendButton.setOnClickListener(null);
				}
			}else {
				// The other side mirrors the mine branch, except that the resend button is not
				// touched.
				item.sendNickName = this.otherNickName;
				item.sendHeadImg = this.otherHeadImg;
				//显示/隐藏面板
				holder.otherPanel.setVisibility(View.VISIBLE);
				holder.minePanel.setVisibility(View.GONE);

				//显示发送者头像
				if (this.avatarLoader != null) {
					String key = "sms_avatar";
					Drawable drawable = this.avatarLoader.loadDrawable(key, item.sendHeadImg);
					if (drawable != null) {
						Bitmap mBitmap = ((BitmapDrawable)drawable).getBitmap();
						//缩放头像大小
						mBitmap = Bitmap.createScaledBitmap(mBitmap, avatarWidth, avatarHeight, true);
						mBitmap = BitmapUtils.roundBitmap(mBitmap, avatarWidth, avatarHeight);
						holder.otherAvatar.setImageBitmap(mBitmap); //设置头像
						holder.otherAvatarLoaded = true;
					}else {
						holder.otherAvatar.setImageResource(R.drawable.default_avatar); //设置默认头像
						holder.otherAvatarLoaded = false;
						if (this.displayMode != 2) {
							this.avatarLoader.displayImage((AbsListView)parent, position, holder.otherAvatar, key, item.sendHeadImg, new PageSize(avatarWidth, avatarHeight));
						}
					}
				}

				//显示发送的消息内容
				if (MetaDetailHelper.checkMsgId(item.sendId, item.sendId)) {
					holder.otherContent.setText(item.content);
				}else {
					CaptionTextHelper.setCaptionText(this.context, holder.otherContent, item.content, null);
				}
				holder.otherContent.setTag(item);
				holder.otherContent.setOnLongClickListener(this.longClickListener);
				holder.otherContentPanel.setTag(item);
				holder.otherContentPanel.setOnLongClickListener(this.longClickListener);
			}
		}
        return view;
    }

}
