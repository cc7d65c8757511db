/*
 * Decodes an urge page from a byte response into a head, a link span, a table of reveal and urge
 * counts, and footer text. parseData passes the bytes to a native parser, and setMasterList fills
 * everything from one row of strings. In that row column 0 is the result state and columns 1 to 4
 * hold the parts in that order. Head, span and entries are each built from delimited text and stay
 * unset when that text is empty or too short, and toString prints each part with ** for a missing
 * one.
 */
package com.nd.netprotocol;

import android.text.TextUtils;

import java.util.ArrayList;

public class NdMyUrgeInfoData
		extends BaseNdData
{
	public NdMyUrgeInfoData.Head head;
	public NdMyUrgeInfoData.Span span;
	public String footer;
	public ArrayList entryList;

	public NdMyUrgeInfoData(byte[] byteData)
	{
		super(byteData);
	}

	private native boolean parseMyUrgeInfoData(byte[] pByte);

	@Override
	void parseData(byte[] pByte) {
		parseMyUrgeInfoData(pByte);
	}

	protected void setMasterList(ArrayList masterList) {
		if ((masterList != null) && (!masterList.isEmpty())) {
			this.resultState = parseInt((String)masterList.get(0), -1);
			int i = masterList.size();
			if (this.resultState == 10000) {
				// State 10000 needs five columns or becomes -99. Any other state only takes column
				// 1 as errMsg when that column exists.
				if (i >= 5) {
					String headText = (String)masterList.get(1);
					if (!TextUtils.isEmpty(headText)) {
						String[] headParts = split(headText);
						if ((headParts != null) && (headParts.length >= 3)) {
							// head is created only when the head text yields at least three parts,
							// and the second part is read as a float coin amount.
							if (this.head == null) {
								this.head = new NdMyUrgeInfoData.Head(this);
							}
							this.head.title = headParts[0];
							this.head.coins = parseFloat(headParts[1]);
							this.head.urgeInfo = headParts[2];
						}
					}
					String spanText = (String)masterList.get(2);
					if (!TextUtils.isEmpty(spanText)) {
						String[] spanParts = split(spanText);
						if ((spanParts != null) && (spanParts.length >= 2)) {
							if (this.span == null) {
								this.span = new NdMyUrgeInfoData.Span(this);
							}
							this.span.title = spanParts[0];
							this.span.url = spanParts[1];
						}
					}
					String entriesText = (String)masterList.get(3);
					if (!TextUtils.isEmpty(entriesText)) {
						// Each comma-separated piece that splits on the pipe into at least two
						// parts becomes one Entry, reveal first and urge second. Empty or shorter
						// pieces are skipped, and extra parts are ignored.
						String[] entryTexts = split(entriesText, ",");
						if ((entryTexts != null) && (entryTexts.length > 0)) {
							if (this.entryList == null) {
								// The list is kept across calls, so a later call appends to the
								// entries already present.
								this.entryList = new ArrayList(entryTexts.length);
							}
							int j = entryTexts.length;
							for (int k = 0; k < j; k++) {
								String str = entryTexts[k];
								if (!TextUtils.isEmpty(str)) {
									String[] entryParts = split(str, "\\|");
									if ((entryParts != null) && (entryParts.length >= 2)) {
										NdMyUrgeInfoData.Entry entry = new NdMyUrgeInfoData.Entry(this);
										entry.reveal = parseInt(entryParts[0]);
										entry.urge = parseInt(entryParts[1]);
										this.entryList.add(entry);
									}
								}
							}
						}
					}
					// The footer is read even when head, span or entries were skipped.
					this.footer = ((String)masterList.get(4));
				} else {
					this.resultState = -99;
				}
			} else if (masterList.size() >= 2) {
				this.errMsg = ((String)masterList.get(1));
			}
		}
	}

	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("title: ");
		NdMyUrgeInfoData.Head currentHead = this.head;
		String headText = "**";
		if (currentHead != null) {
			headText = this.head.toString();
		}
		builder.append(headText);
		builder.append(", span: ");
		NdMyUrgeInfoData.Span currentSpan = this.span;
		String spanText = "**";
		if (currentSpan != null) {
			spanText = this.span.toString();
		}
		builder.append(spanText);
		builder.append(", entryList: ");
		ArrayList currentEntries = this.entryList;
		String entriesText = "**";
		if (currentEntries != null) {
			entriesText = this.entryList.toString();
		}
		builder.append(entriesText);
		builder.append(", footer: ").append(this.footer);
		return builder.toString();
	}

	/**
	 * The head of the urge page: its title, the user's coins and the urge info.
	 */
	public static class Head
	{
		public String title;
		public float coins;
		public String urgeInfo;
		final NdMyUrgeInfoData outer;

		public Head(NdMyUrgeInfoData outer)
		{
			this.outer = outer;
		}

		public String toString()
		{
			return "title: " + this.title + ", coins: " + this.coins + ", urgeInfo: " + this.urgeInfo;
		}
	}

	/**
	 * The link line of the urge page: its title and url.
	 */
	public static class Span
	{
		public String title;
		public String url;
		final NdMyUrgeInfoData outer;

		public Span(NdMyUrgeInfoData outer)
		{
			this.outer = outer;
		}

		public String toString()
		{
			return "title: " + this.title + ", url: " + this.url;
		}
	}

	/**
	 * One row of the exchange table: the reveal count and the urge count it takes.
	 */
	public static class Entry
	{
		public int reveal;
		public int urge;
		final NdMyUrgeInfoData outer;

		public Entry(NdMyUrgeInfoData outer)
		{
			this.outer = outer;
		}

		public String toString()
		{
			return "reveal: " + this.reveal + ", urge: " + this.urge;
		}
	}
}
