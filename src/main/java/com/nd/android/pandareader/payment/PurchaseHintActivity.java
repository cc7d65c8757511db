/*
 * Shows a purchase prompt for a book passed in by intent and routes the outcome back. onCreate
 * reads the entity, description and target directory from extras, fixes the orientation and opens
 * dialog 4000 with buy-now and buy-later buttons. Buy later or Back closes with a canceled result;
 * buy now starts a BuyNowPaymentTask that reads this activity's package-private fields and closes
 * it when payment ends. Results for request codes 6010 and 7040 reach the reader activity on the
 * stack through returnResult.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.lang.reflect.Method;

public class PurchaseHintActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate and handed to the payment task; its state is reset to 0 on
     * creation.
     */
    PaymentEntity paymentEntity;

    /**
     * Null until the buy-now button is pressed; onActivityResult for 7040 calls requestConfirm on
     * it.
     */
    PaymentHandler paymentTask;

    private DialogInterface.OnClickListener buyNowListener = new BuyNowClickListener(this);

    private DialogInterface.OnClickListener buyLaterListener = new BuyLaterClickListener(this);

    /**
     * Used by BuyNowPaymentTask.isPayable to open a file that is already stored.
     */
    FileBrowserHelper fileBrowser;

    /**
     * Relative directory from the intent, given to the payment task as its download url.
     */
    String destineDirectory;

    private String description;

    // Passes the result on to the reader activity's onActivityResult via reflection.
    private void returnResult(int resultCode) {
        // Takes the first stack activity of type magazine_online or text_view; if there is none,
        // only this screen is finished. The protected method is called with request code 4101 and
        // the given result, any failure is logged, and this screen closes either way.
        BaseActivity trans = ActivityStack.getInstance().findMatchingActivity(new ReaderActivityFilter(this));
        if (trans != null) {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", new Class[] {int.class, int.class, Intent.class});
                if (m != null) {
                    m.setAccessible(true);
                    m.invoke(trans, new Object[] {Integer.valueOf(4101), Integer.valueOf(resultCode), new Intent()});
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        finishBySuper();
    }

    @Override
    protected void enterAnimation() {
        overridePendingTransition(R.anim.fade_in_eye, R.anim.hold);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.purchase_hint;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6010:
                returnResult(resultCode);
                return;
            case 7040:
                // For 7040, canceled (0) marks browser pages for reload and asks the payment task
                // to confirm; OK (-1) hides the waiting indicator and reports canceled (0) to the
                // reader; other codes are ignored.
                if (resultCode == 0) {
                    BaseBrowserActivity.markReloadNeeded();
                    paymentTask.requestConfirm();
                    return;
                } else if (resultCode == -1) {
                    hideWaiting();
                    returnResult(0);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_purchase);
        this.destineDirectory = getIntent().getStringExtra("code_destine_relative_directory");
        // The entity extra is required: setState is called on it directly, so a missing extra ends
        // onCreate with a NullPointerException.
        this.paymentEntity = (PaymentEntity) getIntent().getParcelableExtra("code_payment_entity");
        this.paymentEntity.setState(0);
        this.description = getIntent().getStringExtra("code_des");
        String from = getIntent().getStringExtra("code_from");
        // Only when opened from TextViewerActivity does orientation follow the app setting: 0
        // gives portrait (1), 1 landscape (0), 2 unspecified (-1), each also setting
        // keepProperties; other values leave it untouched. Any other caller gets portrait.
        if (from != null && from.equals("TextViewerActivity")) {
            switch (AppSettings.getInstance().getOrientation()) {
                case 0:
                    setRequestedOrientation(1);
                    this.keepProperties = true;
                    break;
                case 1:
                    setRequestedOrientation(0);
                    this.keepProperties = true;
                    break;
                case 2:
                    setRequestedOrientation(-1);
                    this.keepProperties = true;
                    break;
                default:
                    break;
            }
        } else {
            setRequestedOrientation(1);
        }
        this.fileBrowser = FileBrowserHelper.getInstance(this);
        // Leads to onCreateDialog with id 4000, which builds the prompt.
        showDialog(4000);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        CustomDialog dialog = null;
        super.onCreateDialog(id);
        switch (id) {
            case 4000:
                TextView tv = (TextView) View.inflate(this, R.layout.layout_purchase_message, null);
                // The message body is the description extra, which may be null.
                tv.setText(this.description);
                DialogBuilder builder = new DialogBuilder(this);
                builder.setTitle((int) R.string.purchase_tip).setView(tv).setPositiveButton((int) R.string.btn_buy_now, this.buyNowListener).setNegativeButton((int) R.string.btn_buy_later, this.buyLaterListener);
                // Back on the dialog is handled by BackKeyListener, which closes this screen with
                // a canceled result.
                builder.setOnKeyListener(new BackKeyListener(this));
                dialog = builder.create();
                break;
            default:
                break;
        }
        // Ids other than 4000 return null, so no dialog is built for them.
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ActivityStack.getInstance().findMatchingActivity(new BookshelfActivityFilter(this)) == null) {
            ActivityStack.getInstance().getCurrent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSkinChanged(boolean byShake) {
        super.onSkinChanged(byShake);
    }
}
