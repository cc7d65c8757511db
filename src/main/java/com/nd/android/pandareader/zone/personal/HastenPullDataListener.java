/*
 * Routes the results of the reminder panel's requests back into its HastenMetaDetail. Both paths
 * first hide the wait indicator; then a result updates the panel before the refresh header ends,
 * while an error ends the header before the error view is shown.
 */
package com.nd.android.pandareader.zone.personal;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.BaseNdData;

class HastenPullDataListener implements PullListener<BaseNdData> {
    final HastenMetaDetail owner;

    HastenPullDataListener(HastenMetaDetail hastenmetadetail) {
        owner = hastenmetadetail;
    }

    @Override
	public void onError(int requestCode, int errorCode, RequestFlag requestflag) {
        owner.hideWaitting();
        owner.refreshViewComplete(requestCode);
        owner.showErrorView(requestCode);
    }

    @Override
	public void onPulled(int requestCode, BaseNdData result, RequestFlag requestflag) {
        owner.hideWaitting();
        owner.updateTabPanel(requestCode, result);
        owner.refreshViewComplete(requestCode);
    }
}
