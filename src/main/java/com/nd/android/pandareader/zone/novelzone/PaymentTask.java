/*
 * Payment callbacks for one catalog chapter: every result path clears isBusy and hides the waiting
 * view, and only onPaySuccess also records the chapter as paid and refreshes the list.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.app.Activity;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;

/**
 * 目录中收费章节的支付：成功后记下该章节已购买并刷新列表；结束时结束等待
 */
final class PaymentTask extends PaymentHandler {
    final ROChapterActivity owner;
    private final String url;
    private final Chapter chapter;

    PaymentTask(ROChapterActivity owner, Activity activity, PaymentEntity payment, String url, Chapter chapter) {
        super(activity, payment);
        this.owner = owner;
        this.url = url;
        this.chapter = chapter;
    }

    @Override
    public final void onPayResult(ResultMessage rm) {
        owner.isBusy = false;
        owner.hideWaiting();
    }

    @Override
    public final void onPaymentResult(ResultMessage rm, PaymentEntity entity) {
        owner.isBusy = false;
        owner.hideWaiting();
    }

    @Override
    public final boolean isPayable(PaymentEntity entity) {
        // Always answers false, for any entity.
        return false;
    }

    @Override
    public final void onPaySuccess(PaymentEntity entity) {
        owner.isBusy = false;
        owner.hideWaiting();
        // The chapter id is added before refreshPaidList, so the refreshed list already marks it.
        owner.addPaidChapter(chapter.getChapterId());
        owner.refreshPaidList();
    }
}
