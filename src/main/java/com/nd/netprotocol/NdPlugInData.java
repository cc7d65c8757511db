package com.nd.netprotocol;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Plug-in list response; this class declares its own private resultState, which is separate from
 * any field in BaseNdData.
 */
public class NdPlugInData extends BaseNdData {

	private int resultState;

	private int recordNum;

	private int pageSize;

	private int pageIndex;

	private int pageNum;

	private String vipBaseUrl;

	private ArrayList dataList;

	/**
	 * @return the dataList
	 */
	public ArrayList getDataList() {
		return dataList;
	}

	/**
	 * @return the pageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * @return the pageNum
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @return the recordNum
	 */
	public int getRecordNum() {
		return recordNum;
	}

	/**
	 * @return the resultState
	 */
	public int getResultState() {
		return resultState;
	}

	/**
	 * @return the vipBaseUrl
	 */
	public String getVipBaseUrl() {
		return vipBaseUrl;
	}

	public NdPlugInData(byte[] data) {
		super(data);
	}

	public NdPlugInData() {
	}

	private native boolean parsePlugInData(byte[] oldData);

	@Override
	void parseData(byte[] data) {
		parsePlugInData(data);
	}

	/**
	 * @param dataList
	 *            the dataList to set
	 */
	public void setDataList(ArrayList dataList) {
		this.dataList = dataList;
	}

	/**
	 * set detailData
	 */
	public void setDetailData(ArrayList getData) {
		if (getData == null || getData.isEmpty()) {
			return;
		}
		// This check can never pass, because isEmpty has already returned for a size of zero.
		if (getData.size() <= 0) {
			return;
		}

		if (dataList == null) {
			dataList = new ArrayList();
		}

		NdPlugInData$PlugInData data = new NdPlugInData$PlugInData();
		String value = (String) getData.get(0);
		data.setVersion(value);
		value = (String) getData.get(1); // ID
		// Empty numeric items default to 0; any other text that does not parse throws
		// NumberFormatException.
		data.setId(!TextUtils.isEmpty(value) ? Long.parseLong(value) : 0);
		value = (String) getData.get(2); // name
		data.setName(value);
		value = (String) getData.get(3); // size
		data.setSize(value);
		value = (String) getData.get(4); // Price
		data.setPrice(!TextUtils.isEmpty(value) ? Float.parseFloat(value) : 0);
		value = (String) getData.get(5); // PosterUrl
		data.setPosterUrl(value);

		value = (String) getData.get(6); // downloadUrl
		data.setDownloadUrl(value);
		value = (String) getData.get(7); // ItemId
		data.setItemId(value);

		value = (String) getData.get(8); // Remark
		data.setRemark(value);
		value = (String) getData.get(9); // type
		data.setType(!TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0);
		value = (String) getData.get(10); // packageName
		data.setPackageName(value);
		value = (String) getData.get(11); // purchased
		// Only the exact value "1" marks the plug-in as purchased; an empty item reads as false.
		data.setPurchased(!TextUtils.isEmpty(value) ? (Integer.parseInt(value) == 1 ? true : false) : false);

		dataList.add(data);
	}

	/**
	 * set masterData
	 */
	public void setMasterData(ArrayList getData) {
		if (getData == null || getData.isEmpty()) {
			return;
		}
		if (getData.size() <= 0) {
			return;
		}

		String value = (String) getData.get(0);
		// An empty status counts as 10001, which means it is not a success.
		resultState = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 10001;
		if (resultState == 10000) {
			// Success needs six items: the status, four paging counts and the VIP base URL. Fewer
			// sets the state to -99.
			if (getData.size() < 6) {
				resultState = -99;
				return;
			}

			value = (String) getData.get(1);
			recordNum = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0;
			value = (String) getData.get(2);
			pageSize = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0;
			value = (String) getData.get(3);
			pageIndex = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0;
			value = (String) getData.get(4);
			pageNum = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0;
			vipBaseUrl = (String) getData.get(5);
		}
	}

	/**
	 * @param resultState
	 *            the resultState to set
	 */
	public void setResultState(int resultState) {
		this.resultState = resultState;
	}
}
