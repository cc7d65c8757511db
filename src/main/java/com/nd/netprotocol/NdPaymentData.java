/*
 * Holds one page of payment records decoded from a server reply. The constructor passes the raw
 * bytes to the base class, and parseData hands them to a native parser. setPageInfo and
 * setEntryData take lists of strings in fixed positions and fill the status, the page info and the
 * entry list. Each setEntryData call appends one Entry, so a page of n records takes n calls.
 * toString prints the paging line and then one line per entry.
 */
package com.nd.netprotocol;

import java.util.ArrayList;
import java.util.Iterator;

public class NdPaymentData extends BaseNdData {
	/**
	 * 翻页信息
	 */
	public BaseNdData.Pagination pageInfo;

	/**
	 * 操作记录对象List
	 */
	public ArrayList entryList;

	public NdPaymentData(byte[] overdata) {
		super(overdata);
	}

	private native boolean parsePaymentData(byte[] oldData);

	@Override
	void parseData(byte[] overdata) {
		parsePaymentData(overdata);
	}

	/**
	 * Builds one Entry from a row of at least seven strings and appends it; a null or shorter row
	 * is dropped silently. The order is book ID, book name, sub name, order price, pay time,
	 * action URL and yesterPrice. The list is created on first use with the row length (7 for a
	 * normal row) as its initial capacity, which is not a limit.
	 */
	void setEntryData(ArrayList getData) {
		if (getData == null || getData.isEmpty() || getData.size() < 7) {
			return;
		}

		if (entryList == null) {
			entryList = new ArrayList(getData.size());
		}

		NdPaymentData.Entry entry = new NdPaymentData.Entry(this);
		entry.bookID = (String) getData.get(0);
		entry.bookName = (String) getData.get(1);
		entry.subName = (String) getData.get(2);
		// Both prices go through the inherited parseFloat helper, while the other five fields are
		// stored as the raw strings.
		entry.orderPrice = parseFloat((String) getData.get(3));
		entry.payTime = (String) getData.get(4);
		entry.actionUrl = (String) getData.get(5);
		entry.yesterPrice = parseFloat((String) getData.get(6));
		entryList.add(entry);
	}

	void setPageInfo(ArrayList pageInfoList) {
		if (pageInfoList == null || pageInfoList.isEmpty()) {
			return;
		}

		// The first item is the status code, and 10000 marks success; Integer.parseInt throws
		// NumberFormatException if the item is not a number.
		resultState = Integer.parseInt((String) pageInfoList.get(0));

		if (resultState == 10000) {
			// A success row needs five items; with fewer, the status becomes -99 and the previous
			// page info is left as it was.
			if (pageInfoList.size() < 5) {
				resultState = -99;
				return;
			}

			if (pageInfo == null) {
				pageInfo = new BaseNdData.Pagination();
			}
			pageInfo.recordNum = parseInt((String) pageInfoList.get(1));
			pageInfo.pageSize = parseInt((String) pageInfoList.get(2));
			pageInfo.pageIndex = parseInt((String) pageInfoList.get(3));
			pageInfo.pageNum = parseInt((String) pageInfoList.get(4));
		} else if (pageInfoList.size() >= 2) {
			// On any other status, the second item, when present, is kept as the error message.
			errMsg = (String) pageInfoList.get(1);
		}
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		if (pageInfo != null) {
			str.append(pageInfo.toString());
		}
		str.append("\n");
		if (entryList != null && !entryList.isEmpty()) {
			final Iterator it = entryList.iterator();
			while (it.hasNext()) {
				final NdPaymentData.Entry entry = (NdPaymentData.Entry) it.next();
				if (entry != null) {
					str.append(entry.toString());
					str.append("\n");
				}
			}
		}
		return str.toString();
	}

	public static class Entry {
		/**
		 * Points back to the page this entry was parsed into; only the constructor sets it.
		 */
		final NdPaymentData outer;
		/**
		 * 书总ID
		 */
		public String bookID;

		/**
		 * 书名
		 */
		public String bookName;
		/**
		 * 章ID名称
		 */
		public String subName;
		/**
		 * 扣费金额
		 */
		public float orderPrice;
		/**
		 * 付款时间
		 */
		public String payTime;

		/**
		 * 点击进入内容的地址
		 */
		public String actionUrl;

		/**
		 * 昨日收入
		 */
		public float yesterPrice;

		public Entry(NdPaymentData outer) {
			super();
			this.outer = outer;
		}

		private NdPaymentData getOuterType() {
			return outer;
		}

		/**
		 * Two entries are equal when they are of exactly the same class and have equal bookIDs,
		 * two nulls counting as equal. Names, prices and times are ignored, so two records of the
		 * same book compare equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Entry other = (Entry) obj;
			if (bookID == null) {
				if (other.bookID != null) {
					return false;
				}
			} else if (!bookID.equals(other.bookID)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Only bookID counts, as in equals, so entries equal by bookID hash alike.
			result = prime * result + ((bookID == null) ? 0 : bookID.hashCode());
			return result;

		}

		@Override
		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append("bookID: ");
			str.append(bookID);
			str.append(", bookName: ");
			str.append(bookName);
			str.append(", subName: ");
			str.append(subName);
			str.append(", orderPrice: ");
			str.append(orderPrice);
			str.append(", payTime: ");
			str.append(payTime);
			str.append(", actionUrl: ");
			str.append(actionUrl);
			str.append(", yesterPrice");
			str.append(yesterPrice);
			return str.toString();
		}
	}
}
