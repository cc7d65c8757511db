/*
 * Holds a user's profile as read from a server reply: names, levels and their icon links, unread
 * counts, coin balances, the sign-in flag, the VIP hint and a metadata string of extra page
 * entries. parseData runs the native parser first and parseMetadataEntry second, turning metadata
 * into Entry objects in extendEntryList. Only setMasterList and the copy constructor assign
 * metadata, so entries are built only when it was filled before the native step returned.
 * Instances are Serializable, and each Entry keeps a reference to the profile it came from.
 */
package com.nd.netprotocol;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class NdPersonalData extends BaseNdData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 用户id
	 */
	public String userId;

	/**
	 * 用户名
	 */
	public String account;
	/**
	 * 用户昵称
	 */
	public String nickName;

	/**
	 * 用户头像图片地址
	 */
	public String userHeadImgUrl;

	/**
	 * 用户等级
	 */
	public int userLevel;

	/**
	 * 用户等级的图标地址链接
	 */
	public String userLevelUrl;

	/**
	 * vip等级
	 */
	public int userVipLevel;
	/**
	 * VIP的图标地址链接
	 */
	public String userVipLevelUrl;

	/**
	 * 未读通知数量
	 */
	public int noReadCount;

	/**
	 * 用户熊猫币总数
	 */
	public float userTotalCoin;
	
	/**
	 * 纯熊猫币
	 */
	public float userPandaCoin;
	
	/**
	 * 赠送熊猫币
	 */
	public float userPandaGiftCoin;

	public boolean signIn;
	
	/**
	 * vip提示
	 */
	public String vipHint;
	
	/**
	 * vip页面地址
	 */
	public String vipHintUrl;
	
	public String orderBy;

	/**
	 * 扩展入口数据，各入口以逗号分隔
	 */
	private String metadata;

	/**
	 * 扩展字段解析
	 */
	public ArrayList extendEntryList;

	/**
	 * 未读评论数
	 */
	public int noReadCommentCount;

	/**
	 * 构造函数，从协议层取数据构筑实例
	 * 
	 * @param overdata
	 */
	public NdPersonalData(byte[] overdata) {
		super(overdata);
	}

	/**
	 * Copies each profile field of the given object, the private metadata included, but not
	 * extendEntryList or the inherited status and error fields, so the copy starts with a null
	 * entry list. A null argument gives an object with default values.
	 */
	public NdPersonalData(NdPersonalData getData) {
		if (getData != null) {
			this.account = getData.account;
			this.nickName = getData.nickName;
			this.userHeadImgUrl = getData.userHeadImgUrl;
			this.userLevel = getData.userLevel;
			this.userLevelUrl = getData.userLevelUrl;
			this.userVipLevel = getData.userVipLevel;
			this.userVipLevelUrl = getData.userVipLevelUrl;
			this.noReadCount = getData.noReadCount;
			this.userTotalCoin = getData.userTotalCoin;
			this.userPandaCoin = getData.userPandaCoin;
			this.userPandaGiftCoin = getData.userPandaGiftCoin;
			this.signIn = getData.signIn;
			this.metadata = getData.metadata;
			this.orderBy = getData.orderBy;
			this.vipHint = getData.vipHint;
			this.vipHintUrl = getData.vipHintUrl;
			this.userId = getData.userId;
			this.noReadCommentCount = getData.noReadCommentCount;
		}
	}
	
	private native boolean parsePersonalData(byte[] oldData);
	/**
	 * 解析从协议层来的数据
	 */
	@Override
	protected void parseData(byte[] overdata) {
		// Order matters: parseMetadataEntry reads metadata, so it must run after the native parse
		// that may set it.
		parsePersonalData(overdata);
		parseMetadataEntry();
	}

	/**
	 * 应该调用本协议一些字段的解析方法
	 * 
	 * @param getData
	 */
	protected void setMasterList(ArrayList getData) {
		if (getData == null || getData.isEmpty()) {
			return;
		}

		resultState = parseInt((String) getData.get(0), -1);

		if (resultState == 10000) {
			// A success row must carry 19 items; a shorter one turns the status into -99, and no
			// profile field is changed.
			if (getData.size() < 19) {
				resultState = -99;
				return;
			}

			// Items 1 to 18 follow a fixed server order; the level and VIP icon links at 16 and 17
			// come after userId, not next to the levels they belong to.
			account = (String) getData.get(1);
			nickName = (String) getData.get(2);
			userHeadImgUrl = (String) getData.get(3);
			userLevel = parseInt((String) getData.get(4));
			userVipLevel = parseInt((String) getData.get(5));
			noReadCount = parseInt((String) getData.get(6));
			// The three coin fields are floats and keep any fractional part from the server.
			userTotalCoin = parseFloat((String) getData.get(7));
			userPandaCoin = parseFloat((String) getData.get(8));
			userPandaGiftCoin = parseFloat((String) getData.get(9));
			signIn = parseBoolean((String) getData.get(10));
			metadata = (String) getData.get(11);
			orderBy = (String) getData.get(12);
			vipHint = (String) getData.get(13);
			vipHintUrl = (String) getData.get(14);
			userId = (String) getData.get(15);
			userLevelUrl = (String) getData.get(16);
			userVipLevelUrl = (String) getData.get(17);
			noReadCommentCount = parseInt((String) getData.get(18));
		} else if (getData.size() >= 2) {
			// On any other status, the second item, when present, becomes the error message, and
			// the profile fields keep their old values.
			errMsg = (String) getData.get(1);
		}
	}

	/**
	 * 对metadata字段进行解析
	 */
	private void parseMetadataEntry() {
		// Metadata is a comma-separated list; each item is split again by the inherited
		// one-argument split and needs at least five parts: templet name, code or alias, title,
		// icon URL and data. Blank or shorter items are skipped, and parts after the fifth are
		// ignored.
		if (TextUtils.isEmpty(metadata)) {
			return;
		}

		final String[] appData = split(metadata, ",");
		if (appData == null || appData.length <= 0) {
			return;
		}

		// The list is kept if it already exists, so a second parse appends to the entries of the
		// first; its capacity starts at the number of comma-separated items.
		if (extendEntryList == null) {
			extendEntryList = new ArrayList(appData.length);
		}

		NdPersonalData.Entry entry;
		String[] templet;
		for (String data : appData) {
			if (!TextUtils.isEmpty(data)) {
				templet = split(data);
				if (templet != null && templet.length >= 5) {
					entry = new NdPersonalData.Entry();
					entry.parent = this;
					entry.templet = NdPersonalData.Entry.getTemplet(templet[0]);
					// A named templet supplies its own code, while auto, whose code is empty,
					// takes the second part. Example: parts temp1, x, … give code Account and
					// alias x; parts foo, x, … give templet auto and code x.
					entry.code = TextUtils.isEmpty(entry.templet.code) ? templet[1] : entry.templet.code;
					entry.alias = templet[1];
					entry.title = templet[2];
					// The icon comes from the URL in the fourth part; -1 marks that no local
					// resource id is set.
					entry.iconResId = -1;
					entry.iconResURL = templet[3];
					entry.data = templet[4];

					extendEntryList.add(entry);
				}
			}
		}
	}

	/**
	 * One field per line; extendEntryList is not printed.
	 */
	@Override
	public String toString() {
		final StringBuilder str = new StringBuilder();
		str.append("userId: ");
		str.append(userId);
		str.append("\n");
		str.append("account: ");
		str.append(account);
		str.append("\n");
		str.append("nickName: ");
		str.append(nickName);
		str.append("\n");
		str.append("userHeadImgUrl: ");
		str.append(userHeadImgUrl);
		str.append("\n");
		str.append("userLevel: ");
		str.append(userLevel);
		str.append("\n");
		str.append("userLevelUrl: ");
		str.append(userLevelUrl);
		str.append("\n");
		str.append("userVipLevel: ");
		str.append(userVipLevel);
		str.append("\n");
		str.append("userVipLevelUrl: ");
		str.append(userVipLevelUrl);
		str.append("\n");
		str.append("noReadCount: ");
		str.append(noReadCount);
		str.append("\n");
		str.append("userTotalCoin: ");
		str.append(userTotalCoin);
		str.append("\n");
		str.append("userPandaCoin: ");
		str.append(userPandaCoin);
		str.append("\n");
		str.append("userPandaGiftCoin: ");
		str.append(userPandaGiftCoin);
		str.append("\n");
		str.append("signIn: ");
		str.append(signIn);
		str.append("\n");
		str.append("metadata: ");
		str.append(metadata);
		str.append("\n");
		str.append("orderBy: ");
		str.append(orderBy);
		str.append("\n");
		str.append("vipHint: ");
		str.append(vipHint);
		str.append("\n");
		str.append("vipHintUrl: ");
		str.append(vipHintUrl);
		str.append("\n");
		str.append("noReadCommentCount: ");
		str.append(noReadCommentCount);
		str.append("\n");
		return str.toString();
	}

	/**
	 * One entry of the personal page: its template, code, titles, icon and the action it opens.
	 */
	public static class Entry implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The page kinds an entry opens; code names the MetaDetail class, empty for auto (the
		 * entry's own code names it then).
		 */
		public enum Templet {
			/**
			 * getTemplet matches these constant names (auto, temp1, temp2), not the code strings
			 * in brackets.
			 */
			auto(""), temp1("Account"), temp2("Templ2");

			public final String code;

			Templet(String code) {
				this.code = code;
			}
		}

		public Templet templet;
		public String code;
		public String alias;
		public String title;
		public int iconResId;
		public String iconResURL;
		public String data;
		public int noCount;
		/** The personal data the entry came with (the user it belongs to). */
		public NdPersonalData parent;

		/**
		 * The template of the given name, matched without regard to case; auto for any other.
		 */
		public static Templet getTemplet(String name) {
			// A null name matches no constant, since equalsIgnoreCase returns false for null, so
			// it also yields auto.
			for (Templet templet : Templet.values()) {
				if (templet.name().equalsIgnoreCase(name)) {
					return templet;
				}
			}
			return Templet.auto;
		}
	}
}
