package com.nd.netprotocol;

/**
 * One payment record; it keeps a reference to the NdPaymentData that created it.
 */
public class NdPaymentData$Entry {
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

	public NdPaymentData$Entry(NdPaymentData outer) {
		super();
		this.outer = outer;
	}

	private NdPaymentData getOuterType() {
		return outer;
	}

	/**
	 * Two entries are equal when their bookID matches, with null equal to null; the other fields
	 * do not count.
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
		final NdPaymentData$Entry other = (NdPaymentData$Entry) obj;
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
		// The hash also mixes in bookName, payTime and subName, so entries that are equal by
		// bookID can still hash differently.
		result = prime * result + ((bookID == null) ? 0 : bookID.hashCode());
		result = prime * result + ((bookName == null) ? 0 : bookName.hashCode());
		result = prime * result + ((payTime == null) ? 0 : payTime.hashCode());
		result = prime * result + ((subName == null) ? 0 : subName.hashCode());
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
		// This label has no colon or space, so the number follows it directly, as in
		// "yesterPrice1.5".
		str.append(", yesterPrice");
		str.append(yesterPrice);
		return str.toString();
	}
}
