package com.nd.netprotocol;

public class NdSaleData$SaleInfo extends Args {

	/**
	 * 图书名称
	 */
	public String name;
	
	/**
	 * 原价
	 */
	public String value;
	
	/**
	 * 折扣价
	 */
	public String discount;
	
	/**
	 * 连接
	 */
	public String href;

	/**
	 * The count of 4 matches the four string fields: name, value, discount and href.
	 */
	protected NdSaleData$SaleInfo() {
		super(4);
	}

	public NdSaleData$SaleInfo(int count, String name, String value, String discount,
			String href) {
		super(count);
		this.name = name;
		this.value = value;
		this.discount = discount;
		this.href = href;
	}

	@Override
	public String toString() {
		return "SaleInfo [name=" + name + ", value=" + value + ", discount="
				+ discount + ", href=" + href + "]";
	}

}
