/*
 * Keeps a StyleView in step with its tab group. Before a switch, it records the chosen index in
 * the view's extras and reports them to the item state listener. After the switch, it shows only
 * the child form at the new index, tells every form child the current tab, and refreshes the
 * divider for the shown form.
 */
package com.nd.android.pandareader.zone.style.view;

import android.view.View;

import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.netprotocol.FormEntity;

final class TabSwitchListener extends TabChangeListener
{

	final StyleView styleView;

	TabSwitchListener(StyleView styleView)
	{
		this.styleView = styleView;
	}


	@Override
	public void onPrepare(int selectedIndex)
	{
		// This write must come before the listener call, since the listener copies item_tabindex
		// out of these extras into the layout.
		if (this.styleView.extras != null)
		{
			this.styleView.extras.putInt("item_tabindex", selectedIndex);
		}
		if (this.styleView.onItemStateChangedListener != null)
		{
			this.styleView.onItemStateChangedListener.onStateChanged(styleView.extras);
		}
	}

	@Override
	public void onTabChanged(TabGroup group, int newIndex)
	{
		if (this.styleView.formContainer != null)
		{
			int childCount = this.styleView.formContainer.getChildCount();
			// Nothing changes when the container has no child at the new index.
			if (childCount > newIndex)
			{
				for (int childIndex = 0; childIndex < childCount; childIndex++)
				{
					View childView = this.styleView.formContainer.getChildAt(childIndex);
					if (childView != null)
					{
						if (childIndex == newIndex)
						{
							childView.setVisibility(View.VISIBLE);
							if ((childView instanceof FormView))
							{
								FormView formView = (FormView) childView;
								formView.setCurTabIndex(newIndex);
								// Only the newly shown form is asked to refresh its data.
								formView.onDataChanged(null, null);
								StyleView styleView = formView.getStyleView();
								if (styleView != null)
								{
									FormEntity curformEntity = null;
									if ((this.styleView.styleData != null) && (!this.styleView.styleData.entities.isEmpty()))
									{
										curformEntity = (FormEntity) this.styleView.styleData.entities.get(newIndex);
									}
									// 8 is the value of View.GONE; the divider is shown only when
									// the form entity for the new tab has at least one data item.
									int driverVisibility = 8;
									if ((curformEntity != null) && (curformEntity.dataItemList != null) && (!curformEntity.dataItemList.isEmpty()))
									{
										driverVisibility = View.VISIBLE;
									}
									styleView.setDriverVisibility(driverVisibility);
								}
							}
						}
						else
						{
							childView.setVisibility(View.GONE);
							if ((childView instanceof FormView))
							{
								FormView formView = (FormView) childView;
								formView.setCurTabIndex(newIndex);
							}
						}
					}
				}
			}
		}
	}
}
