/*
 * Decodes a paged list of messages between a sender and a receiver from a byte response. parseData
 * builds the date format first and then hands the bytes to a native parser. setPageInfo reads the
 * result state and page counters from a row of strings, and setEntryData turns each row of at
 * least twelve strings into an Entry appended to entryList. Entry has two kinds of equality:
 * equals and hashCode key on autoId, recId and sendId, while equalSendMessage compares sender,
 * receiver and content.
 */
package com.nd.netprotocol;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class NdMessageData extends BaseNdData {
	public static final int STATE_READED = 0;
	public static final int STATE_UNREAD = 1;
    private static final String TAG = "NdMessageData";
    /**
     * Created in parseData and used by setEntryData. If it is still null there, the exception is
     * caught and logged, and the entry's time stays -1.
     */
    private SimpleDateFormat dataFormat;
	public Pagination pageInfo;
	public ArrayList entryList;

	public NdMessageData(byte[] byteData)
	{
		super(byteData);
	}

	private native boolean parseMessageData(byte[] pByte);

	@Override
	void parseData(byte[] pByte)
	{
        // Built before the native call because setEntryData parses send times with it. The pattern
        // reads times in the device's default time zone.
        this.dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		parseMessageData(pByte);
	}

	void setEntryData(ArrayList arrayList)
	{
		// Rows with fewer than twelve columns are dropped. Columns 0 to 8 hold ids, nicknames,
		// head images, content and status; column 9 is the full send time, 10 the unread count and
		// 11 the short time text.
		if (arrayList != null && !arrayList.isEmpty() && arrayList.size() >= 12) {
			if (entryList == null) {
				entryList = new ArrayList(arrayList.size());
			}
			Entry entry = new Entry();
			entry.autoId = (String)arrayList.get(0);
			entry.sendId = (String)arrayList.get(1);
			entry.sendNickName = (String)arrayList.get(2);
			entry.sendHeadImg = (String)arrayList.get(3);
			entry.recId = (String)arrayList.get(4);
			entry.recNickName = (String)arrayList.get(5);
			entry.recHeadImg = (String)arrayList.get(6);
			entry.content = (String)arrayList.get(7);
			entry.status = BaseNdData.parseInt((String)arrayList.get(8));
			String sendTime = (String)arrayList.get(9);
			// An empty or unparseable time leaves sendTime at -1. A parse failure is logged with
			// the raw text, and the row is still added.
			if (!TextUtils.isEmpty(sendTime)) {
				try {
					Date date = this.dataFormat.parse(sendTime);
					if (date != null) {
						entry.sendTime = date.getTime();
					}
				} catch (Exception e) {
                    Log.e(TAG, "[setEntryData]: " + e.getMessage() + ", " + sendTime, e);
				}
			}
			entry.noReadCount = BaseNdData.parseInt((String)arrayList.get(10));
			entry.shortSendTime = (String)arrayList.get(11);
			// the system-message flag is the 13th column and may be absent
            entry.isSysMessage = arrayList.size() > 12 && Integer.parseInt((String)arrayList.get(12)) == 1;
			entryList.add(entry);
		}
	}

	/**
	 * State 10000 with at least five columns fills pageInfo from columns 1 to 4, and with fewer
	 * columns the state becomes -99. Any other state takes column 1 as errMsg when that column
	 * exists, and a non-numeric state column makes Integer.parseInt throw.
	 */
	void setPageInfo(ArrayList arrayList)
	{
		if (arrayList != null && !arrayList.isEmpty()) {
			this.resultState = Integer.parseInt((String)arrayList.get(0));
			if (this.resultState == 10000) {
				if (arrayList.size() >= 5) {
					if (this.pageInfo == null) {this.pageInfo = new Pagination();}
					this.pageInfo.recordNum = BaseNdData.parseInt((String)arrayList.get(1));
					this.pageInfo.pageSize = BaseNdData.parseInt((String)arrayList.get(2));
					this.pageInfo.pageIndex = BaseNdData.parseInt((String)arrayList.get(3));
					this.pageInfo.pageNum = BaseNdData.parseInt((String)arrayList.get(4));
				} else {
					this.resultState = -99;
				}
			} else if (arrayList.size() >= 2) {
				this.errMsg = (String)arrayList.get(1);
			}
		}
	}

	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		String str = this.pageInfo == null ? "" : this.pageInfo.toString();
		builder.append(str).append("\n");
		if (this.entryList != null && !this.entryList.isEmpty()) {
			Iterator iter = this.entryList.iterator();
			while (iter.hasNext()) {
				NdMessageData.Entry entry = (NdMessageData.Entry)iter.next();
				if (entry != null) {
					builder.append(entry.toString()).append("\n");
				}
			}
		}
		return builder.toString();
	}

	public static class Entry implements Serializable {
		public static final String TAG_AUTOID_SENDED = "__msg_sended";// 消息已发送
		public static final String TAG_AUTOID_WAITTING_SEND = "__msg_waitting_send";// 消息准备发送
		private static final int IS_SYS_MESSAGE = 1;
		private static final int ISNOT_SYS_MESSAGE = 0;
		public String autoId;
		public boolean isShowSendTime;
		public String recHeadImg;
		public String recId;
		public String recNickName;
		public String sendHeadImg;
		public String sendId;
		public String sendNickName;
        /**
         * -1 means no send time was parsed; otherwise the value is milliseconds since the epoch.
         */
        public long sendTime = (long) -1;
		public String shortSendTime;
		public int status;
		public String content;
		public int noReadCount;

		public boolean isSysMessage;// true-是系统消息，false-不是系统消息
		public boolean reSendEnable = true; // 重新发送

		public int flag;

		/**
		 * Copies every field except reSendEnable, which keeps its default of true in the copy.
		 * String fields are shared between the two entries, not duplicated.
		 */
		public Entry clone() {
			Entry newEntry = new Entry();
            newEntry.autoId = this.autoId;
            newEntry.sendId = this.sendId;
            newEntry.sendNickName = this.sendNickName;
            newEntry.sendHeadImg = this.sendHeadImg;
            newEntry.recId = this.recId;
            newEntry.recNickName = this.recNickName;
            newEntry.recHeadImg = this.recHeadImg;
            newEntry.content = this.content;
            newEntry.status = this.status;
            newEntry.sendTime = this.sendTime;
            newEntry.noReadCount = this.noReadCount;
            newEntry.shortSendTime = this.shortSendTime;
            newEntry.isShowSendTime = this.isShowSendTime;
            newEntry.isSysMessage = this.isSysMessage;
            newEntry.flag = this.flag;
			return newEntry;
		}

		/**
		 * Matches on sendId, recId and content, with two nulls counting as equal. It ignores
		 * autoId, times and status, so two entries that equals tells apart by autoId can still
		 * match here.
		 */
		public boolean equalSendMessage(Entry other) {
			if (this == other) {return true;}
			if (this == null || other == null) {return false;}

			if (this.sendId == null) {
				if (other.sendId != null) {return false;}
			} else if (!this.sendId.equals(other.sendId)) {return false;}

			if (this.recId == null) {
				if (other.recId != null) {return false;}
			} else if (!this.recId.equals(other.recId)) {return false;}

			if (this.content == null) {
				return (other.content == null);
			} else {
				return this.content.equals(other.content);
			}
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (this.getClass() != obj.getClass())
				return false;

			Entry that = (Entry) obj;

			if (this.autoId == null) {
				if (that.autoId != null) {return false;}
			} else if (!this.autoId.equals(that.autoId)) {return false;}

			if (this.recId == null) {
				if (that.recId != null) {return false;}
			} else if (!this.recId.equals(that.recId)) {return false;}

			if (this.sendId == null) {
				return (that.sendId == null);
			} else {
				return this.sendId.equals(that.sendId);
			}
		}

		@Override
		public int hashCode()
		{
			int result = autoId == null ? 0 : autoId.hashCode();
			result += 31;
			result *= 31;
			result += recId == null ? 0 : recId.hashCode();
			result *= 31;
			result += sendId == null ? 0 : sendId.hashCode();

			return result;
		}

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			builder.append("autoID: ").append(this.autoId);
			builder.append(", sendID: ").append(this.sendId);
			builder.append(", sendNickName: ").append(this.sendNickName);
			builder.append(", sendHeadImg: ").append(this.sendHeadImg);
			builder.append(", recID: ").append(this.recId);
			builder.append(", recNickName: ").append(this.recNickName);
			builder.append(", recHeadImg: ").append(this.recHeadImg);
			builder.append(", content: ").append(this.content);
			builder.append(", status: ").append(status);
			builder.append(", SendTime: ").append(this.sendTime);
			builder.append(", noReadCount: ").append(this.noReadCount);
			builder.append(", shortSendTime: ").append(this.shortSendTime);
			builder.append(", isSysMessage: ").append(this.isSysMessage);
			return builder.toString();
		}
	}
}
