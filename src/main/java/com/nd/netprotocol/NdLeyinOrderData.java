/*
 * Decodes a paged list of order records from a byte response. The constructor hands the bytes to
 * BaseNdData, and parseData passes them to a native parser. setPageInfo takes a row of strings
 * whose first column is the result state and, on state 10000, fills pageInfo from the next four
 * columns. setEntryData turns each row of at least ten strings into an Entry and appends it to
 * entryList, and toString prints the page info followed by one line per entry.
 */
package com.nd.netprotocol;

import java.util.ArrayList;
import java.util.Iterator;

public class NdLeyinOrderData extends BaseNdData
{

	/**
	 * Created by the first setPageInfo call that succeeds and reused afterwards, so later calls
	 * overwrite its four counters.
	 */
	public Pagination pageInfo;
	public ArrayList entryList;

	public NdLeyinOrderData(byte[] byteData)
	{
		super(byteData);
	}

	private native boolean parseLeyinOrderData(byte[] pByte);

	@Override
	void parseData(byte[] pByte)
	{
		parseLeyinOrderData(pByte);
	}

	/**
	 * Rows with fewer than ten columns are dropped. Columns map by position: 0 image, 1 order
	 * number, 2 name, 3 resource id as a long, 4 count, 5 status, 6 coins, 7 price as a float, 8
	 * action url, 9 action. Extra columns are ignored, and each call appends, so entries pile up
	 * across rows.
	 */
	void setEntryData(ArrayList arrayList)
	{
		if (arrayList != null && !arrayList.isEmpty() && arrayList.size() >= 10) {
			if (entryList == null) {
				// The row size is only the starting capacity; the list grows as later rows are
				// added.
				entryList = new ArrayList(arrayList.size());
			}
			Entry entry = new Entry(this);
			entry.resImg = (String)arrayList.get(0);
			entry.orderNumber = (String)arrayList.get(1);
			entry.resName = (String)arrayList.get(2);
			entry.resID = BaseNdData.parseLong((String)arrayList.get(3));
			entry.orderCount = BaseNdData.parseInt((String)arrayList.get(4));
			entry.orderStatus = (String)arrayList.get(5);
			entry.OrderCoin = BaseNdData.parseInt((String)arrayList.get(6));
			entry.OrderPrice = BaseNdData.parseFloat((String)arrayList.get(7));
			entry.ActionUrl = (String)arrayList.get(8);
			entry.ndAction = (String)arrayList.get(9);
			entryList.add(entry);
		}
	}

	void setPageInfo(ArrayList arrayList)
	{
		if (arrayList != null && !arrayList.isEmpty()) {
			// The first column must be a decimal integer, or Integer.parseInt throws.
			this.resultState = Integer.parseInt((String)arrayList.get(0));
			// State 10000 needs four page counters after it, and a shorter row turns the state
			// into -99. Any other state keeps its value and takes column 1 as errMsg when that
			// column exists.
			if (this.resultState == 10000) {
				if (arrayList.size() >= 5) {
					if (this.pageInfo == null) {
						this.pageInfo = new Pagination();
					}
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
		// With no page info the first line is empty, so the output then starts with a line break.
		String str = this.pageInfo == null ? "" : this.pageInfo.toString();
		builder.append(str).append("\n");
		if (this.entryList != null && !this.entryList.isEmpty()) {
			Iterator iter = this.entryList.iterator();
			while (iter.hasNext()) {
				NdLeyinOrderData.Entry entry = (NdLeyinOrderData.Entry)iter.next();
				if (entry != null) {
					builder.append(entry.toString()).append("\n");
				}
			}
		}
		return builder.toString();
	}

	public static class Entry
	{
		/**
		 * Set only by the constructor; equals, hashCode and toString do not read it.
		 */
		final NdLeyinOrderData owner;
		public String ActionUrl;
		public int OrderCoin;
		public float OrderPrice;
		public String ndAction;
		public int orderCount;
		public String orderNumber;
		public String orderStatus;
		public long resID;
		public String resImg;
		public String resName;

		public Entry(NdLeyinOrderData owner)
		{
			this.owner = owner;
		}

		private NdLeyinOrderData getOuterType()
		{
			return this.owner;
		}

		/**
		 * Two entries are equal when they share a class and have equal orderNumber, resID and
		 * resName, with two nulls counting as equal. All other fields are ignored.
		 */
		public boolean equals(Object obj)
		{
			boolean result = true;
			if (this != obj) {
				if (obj == null) {
					result = false;
				} else if (getClass() != obj.getClass()) {
					result = false;
				} else {
					NdLeyinOrderData.Entry other = (NdLeyinOrderData.Entry)obj;
					if (this.orderNumber == null) {
						if (other.orderNumber != null) {
							return false;
						}
					} else if (!this.orderNumber.equals(other.orderNumber)) {
						return false;
					}
					if (this.resID != other.resID) {
						result = false;
					} else if (this.resName == null) {
						if (other.resName != null) {
							result = false;
						}
					} else if (!this.resName.equals(other.resName)) {
						result = false;
					}
				}
			}
			return result;
		}

		/**
		 * Mixes the same three fields as equals, so equal entries hash alike. Example: orderNumber
		 * null, resID 5 and resName null give (0 + 31) * 31 + 5 = 966, then 966 * 31 = 29946.
		 */
		public int hashCode()
		{
			int iResIdCode = this.orderNumber == null ? 0 : this.orderNumber.hashCode();
			iResIdCode = iResIdCode + 31;
			iResIdCode = iResIdCode * 31 + (int)(this.resID ^ this.resID >>> 32);
			int hashCode = iResIdCode * 31;
			return hashCode + (this.resName != null ? this.resName.hashCode() : 0);
		}

		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			builder.append("resImg: ").append(this.resImg);
			builder.append(", orderNumber: ").append(this.orderNumber);
			builder.append(", resName: ").append(this.resName);
			builder.append(", resID: ").append(this.resID);
			builder.append(", orderCount: ").append(this.orderCount);
			builder.append(", orderStatus: ").append(this.orderStatus);
			builder.append(", OrderCoin: ").append(this.OrderCoin);
			builder.append(", OrderPrice: ").append(this.OrderPrice);
			builder.append(", ActionUrl: ").append(this.ActionUrl);
			builder.append(", ndAction:").append(this.ndAction);
			return builder.toString();
		}
	}
}
