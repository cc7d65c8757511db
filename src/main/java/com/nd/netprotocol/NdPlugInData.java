package com.nd.netprotocol;

import java.io.Serializable;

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

	private ArrayList<NdPlugInData.PlugInData> dataList;

	/**
	 * @return the dataList
	 */
	public ArrayList<NdPlugInData.PlugInData> getDataList() {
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

		NdPlugInData.PlugInData data = new NdPlugInData.PlugInData();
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

	/**
	 * One plug-in item. It is Serializable, so renaming or retyping a field breaks stored copies
	 * unless serialVersionUID is changed too.
	 */
	public static class PlugInData implements Serializable {

		private static final long serialVersionUID = 1L;

		private long id;

		private String name;

		private String size;

		private float price;

		private String posterUrl;

		private String downloadUrl;

		private String itemId;

		private String remark;

		private int type;

		private String packageName;

		/**
		 * Filled from the server's purchased flag, where only "1" means true.
		 */
		private boolean isPurchased;

		private String version;

		/**
		 * isUsed and posterPath are never filled by the parser; the app sets them through their
		 * setters.
		 */
		private boolean isUsed;
	
		/**
		 * posterPath is the local path of the poster image, set apart from posterUrl.
		 */
		private String posterPath;

		/**
		 * @return the downloadUrl
		 */
		public String getDownloadUrl() {
			return downloadUrl;
		}

		/**
		 * @return the id
		 */
		public long getId() {
			return id;
		}

		/**
		 * @return the itemId
		 */
		public String getItemId() {
			return itemId;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @return the packageName
		 */
		public String getPackageName() {
			return packageName;
		}

		/**
		 * @return the posterPath
		 */
		public String getPosterPath() {
			return posterPath;
		}

		/**
		 * @return the posterUrl
		 */
		public String getPosterUrl() {
			return posterUrl;
		}

		/**
		 * @return the price
		 */
		public float getPrice() {
			return price;
		}

		/**
		 * @return the remark
		 */
		public String getRemark() {
			return remark;
		}

		/**
		 * @return the size
		 */
		public String getSize() {
			return size;
		}

		/**
		 * @return the type
		 */
		public int getType() {
			return type;
		}

		/**
		 * @return the version
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * @return the isPurchased
		 */
		public boolean isPurchased() {
			return isPurchased;
		}

		/**
		 * @return the isUsed
		 */
		public boolean isUsed() {
			return isUsed;
		}

		/**
		 * @param downloadUrl
		 *            the downloadUrl to set
		 */
		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		/**
		 * @param id
		 *            the id to set
		 */
		public void setId(long id) {
			this.id = id;
		}

		/**
		 * @param itemId
		 *            the itemId to set
		 */
		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @param packageName
		 *            the packageName to set
		 */
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		/**
		 * @param posterPath
		 *            the posterPath to set
		 */
		public void setPosterPath(String posterPath) {
			this.posterPath = posterPath;
		}

		/**
		 * @param posterUrl
		 *            the posterUrl to set
		 */
		public void setPosterUrl(String posterUrl) {
			this.posterUrl = posterUrl;
		}

		/**
		 * @param price
		 *            the price to set
		 */
		public void setPrice(float price) {
			this.price = price;
		}

		/**
		 * @param isPurchased
		 *            the isPurchased to set
		 */
		public void setPurchased(boolean isPurchased) {
			this.isPurchased = isPurchased;
		}

		/**
		 * @param remark
		 *            the remark to set
		 */
		public void setRemark(String remark) {
			this.remark = remark;
		}

		/**
		 * @param size
		 *            the size to set
		 */
		public void setSize(String size) {
			this.size = size;
		}

		/**
		 * @param type
		 *            the type to set
		 */
		public void setType(int type) {
			this.type = type;
		}

		/**
		 * @param isUsed
		 *            the isUsed to set
		 */
		public void setUsed(boolean isUsed) {
			this.isUsed = isUsed;
		}

		/**
		 * @param version
		 *            the version to set
		 */
		public void setVersion(String version) {
			this.version = version;
		}

	}
}
