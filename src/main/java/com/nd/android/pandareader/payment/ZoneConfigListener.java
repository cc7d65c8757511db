/*
 * Builds the zone download dialog once FormViewPool delivers the zone config requested in state
 * 5200. onPulled wires four owner-bound callbacks into the dialog, resets the hint flags and
 * replaces any dialog that is showing. onError does nothing, so a failed pull shows no dialog and
 * posts no state.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.DownloadDialogFactory;
import com.nd.netprotocol.NdZoneConfigData;

final class ZoneConfigListener implements PullListener {
    final PaymentHandler owner;
    private final NdDataLoader request;
    private final String payUrl;

    ZoneConfigListener(PaymentHandler owner, NdDataLoader request, String payUrl) {
        this.owner = owner;
        this.request = request;
        this.payUrl = payUrl;
    }

    @Override
    public final void onError(int error, int requestType, RequestFlag extras) {

    }

    @Override
    public final void onPulled(int requestType, Object pack, RequestFlag extras) {
        // The pulled pack must be NdZoneConfigData; its auto-pay field seeds the dialog.
        NdZoneConfigData data = (NdZoneConfigData) pack;
        PurchaseSwitchCallback psc = new PurchaseSwitchCallback(owner);
        PaymentDialogCallback pdc = new PaymentDialogCallback(owner);
        PaymentCancelCallback pcc = new PaymentCancelCallback(owner);
        PaymentViewClickListener pvcl = new PaymentViewClickListener(owner);
        // The hint flags start as temporary false and hidden true; the switch, cancel and panel
        // callbacks change them later.
        ReaderUtils.setPurchaseHintTmp(false);
        ReaderUtils.setPurchaseHintHidden(true);
        // Without a zone helper no dialog is built; the title, book type and login state all come
        // from the helper.
        if(owner.zoneHelper!=null)
        {
            if(owner.dialog!=null && owner.dialog.isShowing())
                owner.dialog.dismiss();
            owner.dialog= DownloadDialogFactory.createDialog(owner.activity, payUrl, psc, pdc, pcc, pvcl, request,owner.zoneHelper.getTitle(),owner.zoneHelper.getBookType(), data.isAutoPandaMulityWML,owner.zoneHelper.isLoggedIn());
        }
    }
}
