/*
 * Parses a style-form response. parseData sends the bytes to a native parser, and setMasterList
 * reads the status, then the header, then four form-level fields. equals and toString rest on the
 * same text, so two instances are equal exactly when super.toString, these four fields and every
 * form entity print the same.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

/**
 * 样式表单的协议数据。
 * 
 * JNI码所在类。
 */
public class NdStyleFormData extends SuperStyleFormData {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 标题
	 */
	public String title;
	
	/**
	 * 默认焦点标签ID
	 */
	public int focusTabId;
	
	/**
	 * 框架名
	 */
	public String frameName;
	
	/**
	 * 默认焦点表单名
	 */
	public String focusFormName;
	
	
	public NdStyleFormData(byte[] data) {
		super(data);
	}
	
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		
		if(obj == this)
			return true;
		
		return (obj instanceof NdStyleFormData && toString().equals(((NdStyleFormData)obj).toString()));
	}
	
	private native boolean parseStyleFormData(byte[] data);

	@Override
	protected void parseData(byte[] data) {
		parseStyleFormData(data);
	}
	
	/**
	 * On status 10000 the header is stored first, then four items are read from
	 * getStartIndex(true) in the order title, focus tab id, frame name, focus form name. Any other
	 * status only records the state message.
	 */
	protected void setMasterList(ArrayList dataList) {
		if(!checkDataList(dataList))
			return;
		
		setState(dataList);
		if(resultState == 10000) {
			setHeadByteData(dataList);
			
			if(!checkDataSize(dataList, 4, true))
				return;
			
			int idx = getStartIndex(true);
			title = (String) dataList.get(idx++);
			focusTabId = parseInt((String) dataList.get(idx++));
			frameName = (String) dataList.get(idx++);
			focusFormName = (String) dataList.get(idx++);
		} else
			setStateMessage(dataList);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		
		sb.append("title: ").append(title)
			.append(", focusTabId: ").append(focusTabId)
			.append(", frameName: ").append(frameName)
			.append(", focusFormName: ").append(focusFormName).append(":\n");
		
		if(formList != null) {
			FormEntity entity;
			int size = formList.size();
			
			for(int i = 0; i < size; i++) {
				entity = (FormEntity) formList.get(i);
				
				if(entity != null)
					sb.append("  ").append(entity.toString());
				
				if(i < (size - 1))
					sb.append("=========\n");
			}
		}
		
		return sb.toString();
	}
	
}
