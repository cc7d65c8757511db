/*
 * Decodes a paged list of records from a byte response; each record names a resource with a ticket
 * count, image, add time and action link. parseData passes the bytes to a native parser.
 * setPageInfo reads the result state and page counters, and setEntryData turns each row of at
 * least five strings into an Entry appended to entryList. toString prints the page info and then
 * one line per entry.
 */
package com.nd.netprotocol;

import java.util.ArrayList;
import java.util.Iterator;

public class NdMonthTicketData extends BaseNdData
{
	public Pagination pageInfo;
	public ArrayList entryList;

	public NdMonthTicketData(byte[] byteData)
	{
		super(byteData);
	}

	private native boolean parseMonthTicketData(byte[] pByte);

	@Override
	void parseData(byte[] pByte)
	{
		parseMonthTicketData(pByte);
	}

	/**
	 * Rows with fewer than five columns are dropped. Columns 0 to 4 map to name, ticket count,
	 * image, add time and action url, and any extra columns are ignored.
	 */
	void setEntryData(ArrayList arrayList)
	{
		if (arrayList != null && !arrayList.isEmpty() && arrayList.size() >= 5) {
			if (entryList == null) {
				entryList = new ArrayList(arrayList.size());
			}
			Entry entry = new Entry(this);
			entry.resName = (String)arrayList.get(0);
			entry.ticketCount = BaseNdData.parseInt((String)arrayList.get(1));
			entry.resImg = (String)arrayList.get(2);
			entry.addTime = (String)arrayList.get(3);
			entry.actionUrl = (String)arrayList.get(4);
			entryList.add(entry);
		}
	}

	void setPageInfo(ArrayList arrayList)
	{
		if (arrayList != null && !arrayList.isEmpty()) {
			// State 10000 needs four counters after it or becomes -99. Any other state takes
			// column 1 as errMsg when that column exists.
			this.resultState = Integer.parseInt((String)arrayList.get(0));
			if (this.resultState == 10000) {
				if (arrayList.size() >= 5) {
					// The local variable only tests whether pageInfo exists. The counters are
					// written through this.pageInfo, so an existing object is reused.
					Pagination pagination = this.pageInfo;
					if (pagination == null) {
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
		String str = this.pageInfo == null ? "" : this.pageInfo.toString();
		builder.append(str).append("\n");
		if (this.entryList != null && !this.entryList.isEmpty()) {
			Iterator iter = this.entryList.iterator();
			while (iter.hasNext()) {
				NdMonthTicketData.Entry entry = (NdMonthTicketData.Entry)iter.next();
				if (entry != null) {
					builder.append(entry.toString()).append("\n");
				}
			}
		}
		return builder.toString();
	}

	public static class Entry
	{
		final NdMonthTicketData owner;
		public String actionUrl;
		public String addTime;
		public String resImg;
		public String resName;
		public int ticketCount;

		public Entry(NdMonthTicketData owner)
		{
			this.owner = owner;
		}

		private NdMonthTicketData getOuterType()
		{
			return this.owner;
		}

		/**
		 * Equal when class, addTime, resName and ticketCount all match, with two nulls counting as
		 * equal. resImg and actionUrl are ignored.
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
					NdMonthTicketData.Entry entry = (NdMonthTicketData.Entry)obj;
					if (this.addTime == null) {
						if (entry.addTime != null) {
							return false;
						}
					} else if (!this.addTime.equals(entry.addTime)) {
						return false;
					}
					if (this.resName == null) {
						if (entry.resName != null) {
							return false;
						}
					} else if (!this.resName.equals(entry.resName)) {
						return false;
					}
					if (this.ticketCount != entry.ticketCount) {
						result = false;
					}
				}
			}
			return result;
		}

		/**
		 * Uses the same three fields as equals. Example: addTime and resName null with ticketCount
		 * 2 give (0 + 31) * 31 = 961, then 961 * 31 + 2 = 29793.
		 */
		public int hashCode()
		{
			int iResIdCode = this.addTime == null ? 0 : this.addTime.hashCode();
			iResIdCode = iResIdCode + 31;
			iResIdCode = iResIdCode * 31;
			int hashCode = iResIdCode;
			return (hashCode + (this.resName != null ? this.resName.hashCode() : 0)) * 31 + this.ticketCount;
		}

		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			builder.append("resName: ").append(this.resName);
			builder.append(", ticketCount: ").append(this.ticketCount);
			builder.append(", resImg: ").append(this.resImg);
			builder.append(", addTime: ").append(this.addTime);
			builder.append(", actionUrl: ").append(this.actionUrl);
			return builder.toString();
		}
	}
}
