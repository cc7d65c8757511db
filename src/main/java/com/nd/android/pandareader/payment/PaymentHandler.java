/*
 * Runs the payment flow as a state machine on an Android Handler: each state is an int message
 * code that setState, nextState, startPayment and requestConfirm store in status and post to
 * handleMessage. The listeners and callbacks in this package hold the handler as owner and post
 * the next state from dialog buttons or async task results. They share the last server reply
 * through resultExtras under code_result_message. Subclasses supply the payability check and the
 * success and result callbacks. Every state runs on the thread whose Looper the handler was
 * created on, so its dialogs and toasts are shown from there.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.zone.BookShopActivity;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ZoneTaskManager;
import com.nd.android.pandareader.zone.chapter.BatchDownloadButton;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.novelzone.ChapterIndexRequest;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

/**
 * 付费管理类
 * 
 */
public abstract class PaymentHandler extends Handler {
	/**
	 * Payment version that, like version 4, skips the login check in state 5100 and goes straight
	 * to the 5300 price check.
	 */
	static final int PAY_PERSONAL = 1;
	static final int OUTSEED_LOGIN = 5100;

	/**
	 * State codes handled in handleMessage; nextState adds 100, so 5000 leads to 5100
	 * (OUTSEED_LOGIN) and 5100 to 5200.
	 */
	static final int GOTO_PAY = 6100;
	static final int SUCCESS = 4800;
	static final int RESULT = 4900;
	protected static final int RECHARGE = 6400;
	protected static final int FAIL = 6500;
	static final int REFRESH_TOKEN = 6300;
	static final int CONFIRM_TOKEN = 6600;
	static final int DRM_FAIL = 6700;
	NdActionHelper actionHandler;

	/**
	 * These listeners are built once per handler and reused by every dialog that shows them.
	 */
	public DialogInterface.OnKeyListener keyListener = new PaymentBackKeyListener(this);
	private DialogInterface.OnClickListener payListener = new ConfirmDismissListener(this);
	private DialogInterface.OnClickListener cancelListener = new CancelPaymentListener(this);
	private DialogInterface.OnClickListener confirmListener = new PaymentRefuseListener(this);
	/**
	 * Current state code; it stays Integer.MIN_VALUE until startPayment, requestConfirm or
	 * setState assigns one.
	 */
	public int status;
	/**
	 * Set by setDownloadUrl or by PaymentResultCallback from the reply flags, and handed to
	 * PaymentDownloadTask.
	 */
	String downloadUrl;
	PaymentEntity payment;
	Activity activity;
	/**
	 * Retry counters for REFRESH_TOKEN: each allows one session refresh or one recharge prompt per
	 * run, and resetRetries clears them at 5000, SUCCESS and RESULT.
	 */
	private int sessionRetryCount;
	private int rechargeRetryCount;
	BatchDownloadButton zoneHelper;
	ChapterIndexRequest novelZone;
	/**
	 * Holds the latest ResultMessage under code_result_message; the purchase callbacks write it
	 * and the dialogs and RESULT read it.
	 */
	Bundle resultExtras;
	/**
	 * Zone download dialog built by ZoneConfigListener; the callbacks dismiss it when present.
	 */
	CustomDialog dialog;
	/**
	 * Payment version copied at construction and set to 4 once a purchase is refused or reported
	 * by runPurchaseTask; DRM_FAIL checks it for 8.
	 */
	int payState;

	public PaymentHandler(Activity activity, PaymentEntity payment) {
		status = Integer.MIN_VALUE;
		resultExtras = new Bundle();
		this.activity = activity;
		this.payment = payment;
		actionHandler = NdActionHelper.create(this.activity);
		payState = payment.getVersion();

	}


	/**
	 * 进入下一个状态
	 * 
	 */
	private void nextState() {
		// Example: from 5000 this posts 5100, and from 5100 it posts 5200.
		status += 100;
		this.sendEmptyMessage(status);
	}

	public abstract void onPayResult(ResultMessage rm);

	public abstract void onPaymentResult(ResultMessage rm, PaymentEntity entity);

	/**
	 * Returns the pay_need string filled with rule, unless temp is the text "true", in which case
	 * template is filled from cover instead.
	 */
	private static String getPayHint(Activity activity, String temp, String rule, String template, String cover) {
		String hint = activity.getString(R.string.pay_need, rule);
		if ("true".equals(temp))
			hint = formatTemplate(template, cover);
		return hint;
	}

	/**
	 * Replaces each {i} in template with the i-th underscore-separated part of substitution, e.g.
	 * "a{0}b{1}" with "3_5" gives "a3b5"; placeholders past the last part stay, and an empty
	 * template or substitution returns the template unchanged.
	 */
	public static String formatTemplate(String template, String substitution) {
		if (!TextUtils.isEmpty(template) && !TextUtils.isEmpty(substitution)) {
			String[] nos = substitution.split("_");
			if (nos != null && nos.length > 0) {
				for (int i = 0; i < nos.length; i++) {
					template = template.replaceAll("\\{" + i + "\\}", nos[i]);
				}
			}
		}
		return template;
	}

	/**
	 * With showW true it first switches the payment to version 4 and reports the stored result, or
	 * -90, through onPaymentResult; in both cases it then starts PaymentDownloadTask with the
	 * stored message, and DownloadCallback turns the outcome into the next state.
	 */
	void runPurchaseTask(boolean showW) {
		if (showW) {
			payState = 4;
			payment.setVersion(4);
			ResultMessage rm = (ResultMessage) resultExtras.getParcelable("code_result_message");
			if (rm == null)
				rm = new ResultMessage(-90);
			onPaymentResult(rm, payment);
		}
		ResultMessage rm = (ResultMessage) resultExtras.getParcelable("code_result_message");
		PaymentDownloadTask pt = new PaymentDownloadTask(activity, payment, downloadUrl, new DownloadCallback(this), (byte) 0);
		pt.execute(new ResultMessage[] { rm });
	}

	/**
	 * Entry point for a full run: state 5000 first checks whether the payment is already payable.
	 */
	public final void startPayment() {
		status = 5000;// 调用付费流程
		this.sendEmptyMessage(status);
	}

	/**
	 * Every listener and callback moves the flow through here; the message is posted, so the new
	 * state runs on a later pass of the message loop.
	 */
	public final void setState(int next) {
		this.status = next;
		this.sendEmptyMessage(status);
	}
	
	
	public final void setZoneHelper(BatchDownloadButton zoneHelper) {
		this.zoneHelper = zoneHelper;
	}

	public final void setNovelZone(ChapterIndexRequest novelZone) {
		this.novelZone = novelZone;
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public abstract boolean isPayable(PaymentEntity payEntity);
	// 客户端要求付费
	public final void requestConfirm() {
		status = 5200;
		this.sendEmptyMessage(status);
	}

	public abstract void onPaySuccess(PaymentEntity payEntity);

	private void resetRetries() {
		this.sessionRetryCount = 0;
		this.rechargeRetryCount = 0;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		// Only a version 8 payment with zero pages asks the user for confirmation; other payments
		// go straight to the price check at 5300.
		case 5200:
			if (payment.getPageCount() == 0 && payment.getVersion() == 8) {
				if (payment.getState() == 6) {
					// When isPurchaseHintShown returns false no prompt is shown and the flow moves
					// on to 5300.
					boolean isPurchaseHintHidden = ReaderUtils.isPurchaseHintShown();
					if (!isPurchaseHintHidden) {
						setState(5300);
						return;
					}
					// For state 6 the prompt is the zone download dialog, which ZoneConfigListener
					// builds once the zone config has been pulled.
					NdDataLoader loader = new NdDataLoader();
					String payUrl = getPayHint(activity, payment.getThumbnailUrl(), payment.getDescription(), payment.getSaveName(), payment.getCoverUrl());
					FormViewPool.loadZoneConfig(loader, new ZoneConfigListener(this, loader, payUrl));

				} else {
					// Other states show a plain dialog whose pay button goes on to 5300 and whose
					// cancel button ends at RESULT.
					String hint = getPayHint(activity, payment.getThumbnailUrl(), payment.getDescription(), payment.getSaveName(), payment.getCoverUrl());
					DialogBuilder b = new DialogBuilder(activity);
					b.setTitle(R.string.hite_humoral).setMessage(hint).setPositiveButton(R.string.button_pay, payListener).setNegativeButton(R.string.common_button_cancel, cancelListener);
					b.setOnKeyListener(keyListener);
					b.show();
				}

			} else {
				setState(5300);
			}
			break;
		case 5300:// 请求价格
			// Outside BookShopActivity and PurchaseHintActivity the activity must be a
			// BaseActivity for this cast; PaymentResultCallback later turns the reply into the
			// next state and hides the waiting view.
			if (activity instanceof BookShopActivity && ((BookShopActivity) activity).hasZoneLoading()) {
				((BookShopActivity) activity).showZoneLoading();
			} else if (!(activity instanceof PurchaseHintActivity)) {
				((BaseActivity) activity).showWaiting(0);
			}
			PaymentResultCallback pc = new PaymentResultCallback(this);
			PaymentCheckTask pt = new PaymentCheckTask(pc, (byte) 0);
			pt.execute(new PaymentEntity[] { payment });
			break;
		// The 5400 dialog offers a retry that goes back to 5200, while cancel ends at RESULT.
		case 5400:
			PaymentDialogBuilder cDialog = new PaymentDialogBuilder(activity);
			ResultMessage rm4 = (ResultMessage) resultExtras.getParcelable("code_result_message");
			cDialog.setConfirmButton(R.string.try_again, new ConfirmPayListener(this));
			cDialog.setCancelButton(cancelListener);
			DialogBuilder b5400 = cDialog.buildDialog(rm4, R.string.payment_again);
			b5400.show();
			break;
		case 5100:// 检测登录
			// Versions 1 and 4 skip to 5300 and logged-in users advance to 5200; otherwise the
			// login screen opens with request code 7040 and no further state is posted here.
			if ((payment.getVersion() == PAY_PERSONAL || payment.getVersion() == 4))
				setState(5300);
			else if (SessionManager.isLoggedIn()) {
				nextState();
			} else {
				Intent intent = new Intent(activity, UserLoginActivity.class);// 登录界面
				activity.startActivityForResult(intent, 7040);
			}
			break;
		case 5000:// 检测套餐
			// Clears the retry counters; a payment the subclass reports as payable succeeds
			// without any network check, otherwise the flow goes on to 5100.
			resetRetries();
			if (isPayable(payment)) {
				// status is set directly rather than posting SUCCESS, so onPaySuccess runs once
				// here and the version is left unchanged.
				status = SUCCESS;
				onPaySuccess(payment);
			} else {
				nextState();
			}
			break;
		case 5500:
			// A version 8 payment outside state 6 loads its purchased chapter ids, deletes the
			// book's cached type directory and shows the success dialog; other payments run the
			// purchase task directly, reporting first when the state is 6.
			if (payment.getVersion() == 8 && payment.getState() != 6) {
				PurchasedChapterLoader.getPurchasedChapterIds(payment);
				PaymentEntity pe = payment;
				if (pe != null) {
					long bookId = pe.getBookIdAsLong();
					// A book id of -1 skips the cache cleanup.
					if (bookId != -1) {
						String typeDir = "";
						// States 7, 10 and 9 map to MagazineDownloader types 3, 2 and 1; any other
						// state leaves typeDir empty, so nothing is deleted.
						switch (pe.getState()) {
						case 7:
							typeDir = MagazineDownloader.getTypeDirectory(3, bookId);
							break;
						case 10:
							typeDir = MagazineDownloader.getTypeDirectory(2, bookId);
							break;
						case 9:
							typeDir = MagazineDownloader.getTypeDirectory(1, bookId);
							break;
						default:
							break;
						}
						if (!TextUtils.isEmpty(typeDir)) {
							File file = new File(StoragePaths.resolveWritePath(typeDir));
							if (file.exists())
								FileNameUtil.deleteFile(file, new FileCleanupCallback());
						}
					}
				}

				PaymentDialogBuilder cDialog5500 = new PaymentDialogBuilder(activity);
				ResultMessage rm5500 = (ResultMessage) resultExtras.getParcelable("code_result_message");
				cDialog5500.setConfirmButton(R.string.common_button_confirm, new BookshopRedirectListener(this));
				cDialog5500.setCancelButton(confirmListener);
				DialogBuilder b5500 = cDialog5500.buildDialog(rm5500, R.string.payment_seccuss);
				// An exception from show() is only logged, leaving the flow at this state with no
				// dialog.
				try {
					b5500.show();
				} catch (Exception e) {
					LogUtils.debug(e);
				}
			} else {
				runPurchaseTask(payment.getState() == 6);
			}
			break;
		case SUCCESS:
			// Marks the payment as version 4 before notifying the subclass.
			payment.setVersion(4);
			resetRetries();
			onPaySuccess(payment);
			break;
		case FAIL:
			// Shows the stored error as a toast, then reports it through RESULT.
			PurchasedChapterLoader.showErrorToast((ResultMessage) resultExtras.getParcelable("code_result_message"));
			setState(RESULT);
			break;
		case RESULT:
			ResultMessage rm = (ResultMessage) resultExtras.getParcelable("code_result_message");
			// A missing stored message is reported as code -90.
			if (rm == null)
				rm = new ResultMessage(-90);
			resetRetries();
			onPayResult(rm);
			break;
		case GOTO_PAY:
			// Requires a stored message under code_result_message; a non-empty tag becomes the
			// toast text.
			String tag = ((ResultMessage) resultExtras.getParcelable("code_result_message")).getTag();
			if (!TextUtils.isEmpty(tag))
				Toast.makeText(activity, tag, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(activity, R.string.download_fail, Toast.LENGTH_SHORT).show();
			setState(RESULT);
			break;
		case CONFIRM_TOKEN:
			PaymentDialogBuilder cDialog6600 = new PaymentDialogBuilder(activity);
			ResultMessage rm6600 = (ResultMessage) resultExtras.getParcelable("code_result_message");
			cDialog6600.setConfirmButton(R.string.common_button_confirm, new DismissResultListener(this));
			DialogBuilder b6600 = cDialog6600.buildDialog(rm6600, R.string.recharge_session_fail);
			b6600.show();
			break;
		case REFRESH_TOKEN:
			// Handles a -12 reply: tag 4 refreshes the session and repeats the login check once,
			// and tag 10 offers a recharge once. A repeat, any other tag or a non-numeric tag goes
			// to FAIL, while any other code or no message goes to RESULT.
			ResultMessage rm6300 = (ResultMessage) resultExtras.getParcelable("code_result_message");
			if (rm6300 != null) {
				int retCode = rm6300.getCode();

				if (retCode == -12) {// token
					String tag6300 = rm6300.getTag();
					if (NumberUtils.isDigits(tag6300)) {
						int tmp = Integer.parseInt(tag6300);
						switch (tmp) {
						case 4:
							// Example: the first tag-4 reply refreshes the session and posts 5100;
							// if the retried check returns tag 4 again, sessionRetryCount is 1 and
							// the run goes to FAIL.
							if (sessionRetryCount > 0) {
								LogUtils.error("-- sever sessionId estimate error! --");
								setState(FAIL);
							} else {
								SessionManager.refreshSession(null, null);
								setState(OUTSEED_LOGIN);
								sessionRetryCount++;
							}
							break;
						case 10:
							if (rechargeRetryCount > 0) {
								LogUtils.error("-- sever recharg error! --");
								setState(FAIL);
							} else {
								setState(RECHARGE);
								rechargeRetryCount++;
							}
							break;
						default:
							setState(FAIL);
						}
					} else {
						setState(FAIL);
					}
				} else {
					setState(RESULT);
				}
			} else {
				setState(RESULT);
			}
			break;
		case RECHARGE:
			// Recharge prompt: the confirm button opens recharge or returns to the login check,
			// and cancel ends at RESULT.
			PaymentDialogBuilder cDialog6400 = new PaymentDialogBuilder(activity);
			ResultMessage rm6400 = (ResultMessage) resultExtras.getParcelable("code_result_message");
			cDialog6400.setConfirmButton(R.string.recharge_now, new RechargeNowListener(this));
			cDialog6400.setCancelButton(cancelListener);
			DialogBuilder b6400 = cDialog6400.buildDialog(rm6400, R.string.recharge_none);
			b6400.show();
			break;
		case DRM_FAIL:
			// With payState 8 the user is offered a retry of the price check in a dialog;
			// otherwise 5300 is posted again directly.
			if (payState == 8) {
				PaymentDialogBuilder cDialog6700 = new PaymentDialogBuilder(activity);
				ResultMessage rm6700 = (ResultMessage) resultExtras.getParcelable("code_result_message");

				cDialog6700.setConfirmButton(R.string.try_again, new RetryPayListener(this));
				cDialog6700.setCancelButton(cancelListener);
				DialogBuilder b6700 = cDialog6700.buildDialog(rm6700, R.string.pay_fail);
				b6700.show();
			} else
				setState(5300);
			break;
		case 6800:
			// Version 4 payments are reported as paid first. Bookshop and info-browser activities
			// start the download directly; elsewhere a busy ZoneTaskManager, set by
			// BookshopRedirectListener, takes the data and its busy flag is cleared.
			if (payment.getVersion() == 4) {
				onPaySuccess(payment);
			}
			if (msg.obj != null && msg.obj instanceof DownloadData)
			{
				if(activity instanceof BookShopActivity || activity instanceof ShowInfoBrowserActivity )
				{
					NdActionHelper.startDownloadAction(activity, (DownloadData)msg.obj);
				}else{
					if(ZoneTaskManager.getInstance().isBusy())
					{
						ZoneTaskManager.getInstance().setBusy(false);
						ZoneTaskManager.getInstance().setDownloadData((DownloadData)msg.obj);
					}else
					{
						NdActionHelper.startDownloadAction(activity, (DownloadData)msg.obj);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public final PaymentEntity getPayment() {
		return payment;
	}
}
