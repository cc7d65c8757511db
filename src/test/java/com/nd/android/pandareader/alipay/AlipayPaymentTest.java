/*
 * Drives AlipayPayment.pay against a payment service whose answer IAlixPay.Stub.setResult fixes,
 * and reads the outcome from the toast the app shows. Each paying test first registers a package
 * under AlipayPayment.alipayPackage so that the payment app counts as installed, then waits in
 * toastAfterPaying.
 */
package com.nd.android.pandareader.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.android.app.IAlixPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A recharge through the payment app: its service answers unpaid, and the app says the payment failed. */
@RunWith(RobolectricTestRunner.class)
public class AlipayPaymentTest {

    /**
     * JUnit makes a new instance for each test, so every test pays from its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void unpaidAgain() {
        // setResult is static, so the answer set by onlyTheSuccessCodeCountsAsPaid would otherwise
        // carry into later tests; this puts back the unpaid answer the first test expects.
        IAlixPay.Stub.setResult("resultStatus={6001};memo={cancelled};result={}");
    }

    private static void installPaymentApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = AlipayPayment.alipayPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Lets the pay thread and the main looper run until a toast shows, for at most five seconds. */
    private static String toastAfterPaying() throws InterruptedException {
        // Stops as soon as any toast is recorded; after 100 rounds, about 5 seconds of looper
        // time, it returns null, which fails the assertEquals that follows.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theBillingServiceAnswersUnpaid() throws InterruptedException {
        installPaymentApp();

        boolean started = new AlipayPayment().pay("partner=\"1\"&out_trade_no=\"42\"&total_fee=\"1.00\"", activity);

        assertTrue(started);
        assertEquals(activity.getString(com.nd.android.pandareader_ssj.R.string.alipay_pay_fail), toastAfterPaying());
    }

    @Test
    public void onlyTheSuccessCodeCountsAsPaid() throws InterruptedException {
        installPaymentApp();
        IAlixPay.Stub.setResult("resultStatus={9000};memo={};result={}");

        new AlipayPayment().pay("out_trade_no=\"43\"", activity);

        assertEquals(activity.getString(com.nd.android.pandareader_ssj.R.string.alipay_pay_success), toastAfterPaying());
    }

    @Test
    public void withoutThePaymentAppOrOrderNothingStarts() throws InterruptedException {
        AlipayPayment payment = new AlipayPayment();

        // Without the installed package, pay returns false and the not-installed toast shows; with
        // it installed, an empty order string still makes pay return false.
        assertFalse(payment.pay("out_trade_no=\"44\"", activity));
        assertEquals(activity.getString(com.nd.android.pandareader_ssj.R.string.alipay_not_installed), toastAfterPaying());

        installPaymentApp();
        assertFalse(payment.pay("", activity));
    }
}
