/*
 * Decodes one ticket page from a byte response: a head with a title and link, plus content and
 * footer text. parseData passes the bytes to a native parser, setMasterList fills the fields from
 * a row of strings, and toString prints them.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdMyTicketData extends BaseNdData
{
	public NdMyTicketData.Head head;
	public String content;
	public String footer;

	public NdMyTicketData(byte[] byteData)
	{
		super(byteData);
	}

	private native boolean parseMyTicketData(byte[] pByte);

	@Override
	void parseData(byte[] pByte)
	{
		parseMyTicketData(pByte);
	}

	protected void setMasterList(ArrayList masterList)
	{
		if ((masterList != null) && (!masterList.isEmpty())) {
			this.resultState = parseInt((String)masterList.get(0), -1);
			int i = masterList.size();
			if (this.resultState == 10000) {
				// State 10000 needs four columns: 1 is the head text, 2 the content and 3 the
				// footer. With fewer columns the state becomes -99.
				if (i >= 4) {
					// head is created before the head text is checked. It therefore exists even
					// when that text splits into fewer than two parts, and then title and url stay
					// null.
					NdMyTicketData.Head currentHead = this.head;
					if (currentHead == null) {
						this.head = new NdMyTicketData.Head(this);
					}
					String[] headParts = split((String)masterList.get(1));
					if ((headParts != null) && (headParts.length >= 2)) {
						this.head.title = headParts[0];
						this.head.url = headParts[1];
					}
					this.content = ((String)masterList.get(2));
					this.footer = ((String)masterList.get(3));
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
		builder.append("head: ");
		NdMyTicketData.Head currentHead = this.head;
		// Printed in place of a missing head.
		String str = "**";
		if (currentHead != null) {
			str = this.head.toString();
		}
		builder.append(str);
		builder.append(", content: ").append(this.content);
		builder.append(", footer: ").append(this.footer);
		return builder.toString();
	}

	/**
	 * The head of the ticket page: its title and link.
	 */
	public static class Head
	{
		public String title;
		public String url;
		final NdMyTicketData outer;

		public Head(NdMyTicketData outer)
		{
			this.outer = outer;
		}

		public String toString()
		{
			return "title: " + this.title + ", url: " + this.url;
		}
	}
}
