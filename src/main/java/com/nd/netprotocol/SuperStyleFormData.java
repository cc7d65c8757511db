/*
 * Builds a list of form entities from parsed response rows in three levels. addFormEntityData
 * appends a form from a header row. addStyleFormData appends an item, built for the form's style,
 * to the form at a given index. addSubStyleFormData attaches child rows to one of those items. The
 * calls must run in that order, because the later ones look up forms and items by the positions
 * that earlier calls created.
 */
package com.nd.netprotocol;

import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm11;
import com.nd.netprotocol.FormEntity.StyleForm11.HastenInfo;
import com.nd.netprotocol.FormEntity.StyleForm12;
import com.nd.netprotocol.FormEntity.StyleForm12.SignItem;
import com.nd.netprotocol.FormEntity.StyleForm9;
import com.nd.netprotocol.NdDataConst.AlignType;
import com.nd.netprotocol.NdDataConst.FormStyle;
import com.nd.netprotocol.NdDataConst.RewardImgType;

import java.util.ArrayList;

/**
 * 所有表格类型的Data
 */
public abstract class SuperStyleFormData extends SuperByteNdData {
	
	public SuperStyleFormData(byte[] responseData) {
		super(responseData);
	}
	
	private static final long serialVersionUID = 1L;
	
	//表格列表
	public ArrayList<FormEntity> formList;
	
	/**
	 * The new form is appended before its row is checked, so a row failing checkDataSize still
	 * leaves a form in the list with no fields set.
	 */
	protected void addFormEntityData(ArrayList dataList) {
		if(formList == null)
			formList = new ArrayList();
		
		FormEntity form = new FormEntity();
		formList.add(form);
		
		if(form.checkDataSize(dataList)) {
			// index is the form's position in formList, read back after the append.
			form.index = formList.lastIndexOf(form);
			// Columns 0 to 12 map to fields in fixed order, and columns 3, 7, 8 and 10 are parsed
			// to int.
			form.style = FormStyle.toFormStyle((String)dataList.get(0));
			form.caption = (String)dataList.get(1);
			form.subCaption = (String)dataList.get(2);
			form.groupIndex = parseInt((String)dataList.get(3));
			form.tabButtonCaption = (String)dataList.get(4);
			form.tabButtonAction = (String)dataList.get(5);
			form.listButtonAction = (String)dataList.get(6);
			form.recordCount = parseInt((String)dataList.get(7));
			form.rowCol = parseInt((String)dataList.get(8));
			form.alignType = AlignType.toAlignType((String)dataList.get(9));
			form.formNextUpdateTimeSpan = parseInt((String)dataList.get(10));
			form.formNextUpdateInterfaceUrl = (String)dataList.get(11);
			form.formName = (String)dataList.get(12);
		}
	}
	
	/**
	 * A negative form index skips the row. The item's concrete type comes from the form's style,
	 * so the form's header row must have set style first.
	 */
	protected void addStyleFormData(int nFormEntityIndex,ArrayList dataList) {
		if (nFormEntityIndex >= 0) {
			FormEntity form = (FormEntity)formList.get(nFormEntityIndex);
			if(form.dataItemList == null)
				form.dataItemList = new ArrayList();
			
			if(checkDataList(dataList)) {
				StyleForm styleForm = NdDataHelper.createStyleForm(form.style, dataList);
				form.dataItemList.add(styleForm);
			}
		}
	}
	
	protected void addSubStyleFormData(int nFormEntityIndex,int nStyleFormIndex,ArrayList dataList) {
		if(nFormEntityIndex < 0 || nStyleFormIndex < 0)
			return;
		
		FormEntity formEntity = (FormEntity)formList.get(nFormEntityIndex);
		if(formEntity == null)
			return;
		
		StyleForm parentStyleForm = (StyleForm)formEntity.dataItemList.get(nStyleFormIndex);
		
		// Only COMMENT, DETAIL_HASTEN and SIGN_IN forms take child rows; for any other style the
		// row is ignored.
		if(formEntity.style == FormStyle.COMMENT) {
			StyleForm9 styleform9 = (StyleForm9)parentStyleForm;
			if(styleform9.childList == null) {
				styleform9.childList = new ArrayList();
			}
			StyleForm9 childForm = (StyleForm9)NdDataHelper.createStyleForm(FormStyle.COMMENT,(ArrayList)dataList);
			styleform9.childList.add(childForm);
		} else if (formEntity.style == FormStyle.DETAIL_HASTEN) {
			//添加催更数据
			StyleForm11 styleForm = (StyleForm11)parentStyleForm;
			if(styleForm.childList == null)
				styleForm.childList = new ArrayList<HastenInfo>();
			
			// As with forms, the HastenInfo is added before the size check, so a short row yields
			// an entry with default fields.
			HastenInfo info = new HastenInfo();
			styleForm.childList.add(info);
			
			if(info.checkDataSize((ArrayList)dataList)) {
				info.length = (String)dataList.get(0);
				info.message = (String)dataList.get(1);
				info.ticket = parseInt((String)dataList.get(2));
			}
		} else if (formEntity.style == FormStyle.SIGN_IN) {
			StyleForm12 styleForm = (StyleForm12)parentStyleForm;
			if (styleForm.signItems == null) {
				styleForm.signItems = new ArrayList<SignItem>();
			}
			SignItem item = new SignItem();
			styleForm.signItems.add(item);
			// Sign-in rows have no size check and read columns 0 to 2 directly.
			item.caption = (String)dataList.get(0);
			item.rewardImgType = RewardImgType.toRewardImgType((String)dataList.get(1));
			item.getCoinCount = (String)dataList.get(2);
		}
	}
}
