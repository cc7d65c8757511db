/*
 * Handles the tab button of a StyleView. When the view has a current entity and a style click
 * listener, it marks a data change in the view's extras with the entity's tab button action. With
 * specify_type 1, it also clears and refreshes the current tab's form view, caches that view's
 * data, and sets data_opt and is_request_layout. Finally it sends the click to the listener with
 * the view's extras.
 */
package com.nd.android.pandareader.zone.style.view;

import android.view.View;

import com.nd.netprotocol.FormEntity;

import java.io.Serializable;

final class TabButtonClickListener implements View.OnClickListener {

    final StyleView owner;

    TabButtonClickListener(StyleView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // 调用中间层的监听
        FormEntity entity = this.owner.getCurrentEntity();
        if (entity != null && this.owner.onStyleClickListener != null) {
            int nTabIndex = 0;
            int nSuType = 0;
            if (this.owner.extras != null) {
                this.owner.extras.getInt("item_position");
                nTabIndex = this.owner.extras.getInt("item_tabindex");
                this.owner.extras.putInt("data_chang", 1);
                this.owner.extras.putString("url_data_chang", entity.tabButtonAction);
                nSuType = this.owner.getInt("specify_type", 0);
            }
            // nSuType stays 0 when extras is null, so the tab's form view is then left alone.
            if (nSuType == 1) {
                if (this.owner.styleData != null && this.owner.styleData.entities != null
                        && this.owner.styleData.entities.size() > nTabIndex) {
                    FormEntity curEntity = (FormEntity) this.owner.styleData.entities.get(nTabIndex);
                    // A null entity at that index falls back to 4 for removeItems.
                    int nRowCol = curEntity != null ? curEntity.rowCol : 4;
                    FormView formview = this.owner.getFormView(nTabIndex);
                    if (formview != null) {
                        formview.removeItems(nRowCol);
                        // The data is read after removeItems and before refresh2, so the cache
                        // holds the trimmed data.
                        Object obj = formview.getData();
                        if ((obj != null) && (obj instanceof Serializable)) {
                            this.owner.putSerializable("data_cache", (Serializable) obj);
                        }
                        formview.refresh2();
                    }

                }
                this.owner.putInt("data_opt", 1);
                // Stores false under is_request_layout and notifies the item state listener, as
                // putInt above does.
                this.owner.resetBoolean("is_request_layout");
            }
            this.owner.onStyleClickListener.onStyleClicked(entity.style, entity.tabButtonAction, this.owner,
                    this.owner.extras);
        }
    }

}
