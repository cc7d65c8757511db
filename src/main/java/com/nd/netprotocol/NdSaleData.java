/*
 * Decodes a discount notice in Java with NetReader. After a header check, it reads a size word
 * and, when that is nonzero, one record holding the action id, application id, next update time
 * span, a counted list of SaleInfo records and a status. Each read consumes the next value, so the
 * order of the reads fixes the layout of the bytes.
 */
package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

import java.util.ArrayList;

/**
 * 打折信息
 */
public class NdSaleData extends SuperByteNdData {
	/**
	 * 状态，0-未打开，1-已按照规则提示， 2-已失效
	 */
	public static final int STATUS_UNCKECK = 0;
	/**
	 * 状态，0-未打开，1-已按照规则提示， 2-已失效
	 */
	public static final int STATUS_CHECKED = 1;
	/**
	 * 状态，0-未打开，1-已按照规则提示， 2-已失效
	 */
	public static final int STATUS_GONE = 2;

	public ArrayList dataList;
	/**
	 * 状态，0-未打开，1-已按照规则提示， 2-已失效
	 */
	public int status;

	public NdSaleData(byte[] overdata) {
		super(overdata);
	}

	@Override
	void parseData(byte[] overdata) {
		final NetReader netReader = new NetReader(overdata);

		// A failed header check leaves dataList null and status 0 (STATUS_UNCKECK).
		if (!netReader.headCheck()) {
			return;
		}
		final int iSizeBigMem = netReader.readInt();
		// A zero size means an empty body, and nothing after it is read.
		if (0 != iSizeBigMem) {
			netReader.recordBegin();
			actionId = netReader.readString();
			applicationId = netReader.readString();
			nextUpdateTimeSpan = netReader.readInt();

			dataList = new ArrayList();
			final int getSize = netReader.readInt();
			// Each sale item is its own nested record of four strings, opened and closed around
			// its reads; a count of 0 leaves dataList empty but not null.
			for (int i = 0; i < getSize; i++) {
				final NdSaleData.SaleInfo info = new NdSaleData.SaleInfo();
				netReader.recordBegin();
				info.name = netReader.readString();
				info.value = netReader.readString();
				info.discount = netReader.readString();
				info.href = netReader.readString();
				netReader.recordEnd();
				dataList.add(info);
			}
			status = netReader.readInt();

			netReader.recordEnd();
		}
	}

	public static class SaleInfo extends Args {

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

		protected SaleInfo() {
			super(4);
		}

		public SaleInfo(int count, String name, String value, String discount,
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
}
