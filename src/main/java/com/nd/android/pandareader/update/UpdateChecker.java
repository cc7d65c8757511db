/*
 * Runs an update check for an Activity. checkUpdate posts a waiting indicator through this Handler
 * and starts a background check thread. Static helpers query the update server, post results and
 * completion back onto the handler's thread, and show the matching dialog. requestUpdate turns the
 * server's XML reply into an UpdateResult, and handleResponse picks a dialog from the fields of an
 * update-manager Response. showUpdate builds a DownloadData and then either opens the download
 * panel or asks the user first. Every UI path checks activity for null, and the listeners and
 * callbacks all hold a reference back to this checker.
 */
package com.nd.android.pandareader.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.data.DownloadDb;
import com.nd.android.pandareader.bookread.ndb.data.DownloadStateHelper;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.util.PackageUtils;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.smartupdate.IUpdateCallback;
import com.nd.android.smartupdate.Response;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * As a Handler built with no explicit Looper, post() queues runnables on the Looper of the thread
 * that constructed the checker.
 */
public final class UpdateChecker extends Handler {
	Activity activity;
	/**
	 * DownloadClickListener hands both callbacks to UpdateManager; SmartUpdateClickListener passes
	 * only updateCallback.
	 */
	IUpdateCallback progressCallback = new ProgressCallback(this);
	IUpdateCallback updateCallback = new UpdateProgressCallback(this);
	/**
	 * Copied into the waiting runnable by checkUpdate and passed by showUpdate as the flag to
	 * showMessage.
	 */
	boolean silent;
	/**
	 * Decides whether showUpdate's dialog shows the no-hint toggle.
	 */
	boolean showHint;

	/**
	 * Stays null if the package lookup throws NameNotFoundException.
	 */
	String currentVersion;

	private UpdateChecker(Activity activity, boolean silent, boolean showHint) {
		this.activity = activity;
		this.silent = silent;
		this.showHint = showHint;
		try {
			// When DeveloperConfig reports debug, the version comes from it instead of the
			// installed package.
			boolean debug = DeveloperConfig.getInstance().isDebug();
			if (debug) {
				this.currentVersion = DeveloperConfig.getInstance().getVersionName();
			} else {
				PackageManager pm = this.activity.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(this.activity
						.getPackageName(), 0);
				this.currentVersion = pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException nnfx) {
			LogUtils.error(nnfx);
		}
	}

	/**
	 * Returns null for a null activity, so the result must be checked before calling checkUpdate.
	 */
	public static UpdateChecker newInstance(Activity activity, boolean silent,
								  boolean showHint) {
		return null != activity ? new UpdateChecker(activity, silent, showHint)
				: null;
	}

	public final void checkUpdate() {
		boolean silent = this.silent;
		UpdateCheckThread t = new UpdateCheckThread(this);
		// post only queues the waiting runnable for the handler's thread, while the check thread
		// starts at once.
		post(new ShowWaitingRunnable(this, silent));
		t.start();
	}

	private void openDownloadPanel(DownloadData defaultData) {
		if (null != activity) {
			Intent intent = null;

			intent = new Intent(activity, DownloadPanel.class);
			// The cast requires DownloadData to implement Parcelable; otherwise it throws
			// ClassCastException.
			intent.putExtra("download_data", (Parcelable) defaultData);
			activity.startActivity(intent);
		}
	}

	/**
	 * Package-level route to the private openDownloadPanel.
	 */
	static void startDownloadPanel(UpdateChecker checker, DownloadData data) {
		checker.openDownloadPanel(data);
	}

	/**
	 * Sends a GET for the given version and reads resultState/code from the XML root. Only the
	 * text "0" sets code 0, with fileUrl and content taken from data/filelist/file and
	 * data/content. A missing activity, null document, null root, empty code or any other code
	 * leaves code 1 with null url and content.
	 */
	static UpdateResult requestUpdate(UpdateChecker checker, String version) {
		UpdateResult result = new UpdateResult();
		// stays 1 unless the server answers with result code 0
		result.setCode(1);
		if (checker.activity != null) {
			Document document = DownloadClient.getClient(HttpMethod.get)
					.readDocument(UrlUtils.buildUrl("http://update.example/index.ashx?mt=4&qt=1502&softid=1&fwversion=all&version="
							+ version));
			if (document != null) {
				Element root = document.getDocumentElement();
				if (root != null) {
					String code = XmlUtils.getTextAtPath(root, "resultState/code");
					if (!TextUtils.isEmpty(code)) {
						if (code.equals("0")) {
							result.setCode(0);
							result.setFileUrl(XmlUtils.getTextAtPath(root, "data/filelist/file"));
							result.setContent(XmlUtils.getTextAtPath(root, "data/content"));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Queues UpdateResultRunnable on this handler, so the result and its possibly null Response
	 * are handled on the handler's thread rather than the caller's.
	 */
	static void postResult(UpdateChecker checker, UpdateResult result, Response response) {
		checker.post(new UpdateResultRunnable(checker, result, response));
	}

	/**
	 * A null Response is ignored, as is any a other than 1 or 2 and any b outside 0 to 3; every
	 * shown dialog uses f as its message.
	 */
	static void handleResponse(UpdateChecker checker, Response response) {
		if (response != null) {
			switch (response.a) {
				case 1:
					switch (response.b) {
						case 0:
							checker.showDownloadDialog(response.f);
							break;
						case 1: {
							// version code of the installed assistant app
							int versionCode = PackageUtils.getVersionCode("com.dragon.android.pandaspace");
							LogUtils.error("versionCode: " + versionCode);
							// For example, an installed version code of 45 or more gets the update
							// dialog, while 44 or below gets the download dialog.
							if (versionCode >= 45) {
								checker.showUpdateDialog(response.f);
							} else {
								checker.showDownloadDialog(response.f);
							}
							break;
						}
						case 2:
						case 3:
							checker.showUpdateDialog(response.f);
							break;
						default:
							break;
					}
					break;
				case 2:
					switch (response.b) {
						case 0:
							checker.showDownloadDialog(response.f);
							break;
						case 1: {
							String message = response.f;
							if (checker.activity != null) {
								// Offers three choices: RetryUpdateListener for update,
								// DownloadClickListener for download, and CancelClickListener,
								// whose click does nothing.
								DialogBuilder dialogBuilder = new DialogBuilder(checker.activity);
								dialogBuilder.setTitle(R.string.hite_humoral);
								dialogBuilder.setMessage(message);
								dialogBuilder.setPositiveButton(R.string.update,
										new RetryUpdateListener(checker));
								dialogBuilder.setNeutralButton(R.string.download,
										new DownloadClickListener(checker));
								dialogBuilder.setNegativeButton(R.string.cancel,
										new CancelClickListener(checker));
								dialogBuilder.show();
							}
							break;
						}
						case 2:
						case 3: {
							String message = response.f;
							if (checker.activity != null) {
								// Offers only a smart-update button, handled by
								// SmartUpdateClickListener, plus a cancel button handled by
								// IgnoreDialogListener.
								DialogBuilder dialogBuilder = new DialogBuilder(checker.activity);
								dialogBuilder.setTitle(R.string.hite_humoral);
								dialogBuilder.setMessage(message);
								dialogBuilder.setPositiveButton(R.string.update_smart,
										new SmartUpdateClickListener(checker));
								dialogBuilder.setNegativeButton(R.string.cancel,
										new IgnoreDialogListener(checker));
								dialogBuilder.show();
							}
							break;
						}
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Shows a storage message and stops when external storage is not mounted; an empty url does
	 * nothing at all.
	 */
	static void showUpdate(UpdateChecker checker, String url, String detail, Response response) {
		if (!StoragePaths.isExternalMounted()) {
			showMessage(ApplicationInit.appContext.getString(R.string.common_cardIsNotExist), checker.silent);
		} else if (!TextUtils.isEmpty(url)) {
			DownloadData data = new DownloadData();
			data.setTitle(FileNameUtil.getFileName(url, ""));
			data.setUrl(url);
			// The retry count is fixed at 1, so the install-immediately label is always set, and
			// the same 1 feeds getFileExtension and getState.
			data.setRetryCount(1);
			if (data.getRetryCount() == 1) {
				data.setActionLabel(ApplicationInit.appContext.getString(R.string.label_install_immediately));
			}
			data.setPriority(1);
			DownloadDb.init(ApplicationInit.appContext);
			String savePath = data.getFullPath();
			if (!TextUtils.isEmpty(url)) {
				String suffix = DownloadClient.getFileExtension(url, data.getRetryCount());
				if (!TextUtils.isEmpty(suffix)) {
					// For example, "/d/x.y/app" has its last dot at 4 and its last separator at 6;
					// since 4 < 6, the suffix is appended. "/d/app.apk" keeps its name.
					int dotIndex = savePath.lastIndexOf('.');
					int separatorIndex = savePath.lastIndexOf(File.separator);
					// append the suffix only when the file name has none yet
					if (dotIndex < 0 || dotIndex < separatorIndex) {
						savePath = savePath + suffix;
					}
				}
			}
			// The checksum is the cookie with a "1_" prefix; together with the retry count and
			// title, it selects the stored download state.
			data.setChecksum("1_" + data.getCookie());
			int state = DownloadStateHelper.getState(ApplicationInit.appContext, data.getRetryCount(),
					data.getChecksum(), data.getTitle());
			// States 0, 1 and 3 only show the download-label message; any other state goes on to
			// the panel or the dialog.
			if (state != 0 && state != 1 && state != 3) {
				// directDownload is a one-shot flag, cleared before the panel opens, so a later
				// call shows the dialog unless the flag is set again.
				if (ApplicationInit.directDownload) {
					ApplicationInit.directDownload = false;
					checker.openDownloadPanel(data);
				} else if (checker.activity != null) {
					DialogBuilder dialogBuilder = new DialogBuilder(checker.activity);
					dialogBuilder.setTitle(R.string.hite_humoral);
					View view = View.inflate(checker.activity, R.layout.layout_update, null);
					TextView detailView = (TextView) view.findViewById(R.id.detail);
					detailView.setScrollContainer(true);
					// An empty detail falls back to the upgrade_hint string.
					detailView.setText(TextUtils.isEmpty(detail)
							? ApplicationInit.appContext.getString(R.string.upgrade_hint) : detail);
					// Both toggles start from their saved SettingsPrefs values; the assist toggle
					// appears only when a Response is given.
					View noHintView = view.findViewById(R.id.check_hint);
					noHintView.setSelected(SettingsPrefs.isCheckUpdateNoHint());
					noHintView.setOnClickListener(new ToggleOptionBListener(checker));
					noHintView.setVisibility(checker.showHint ? View.VISIBLE : View.GONE);
					SkinManager.getInstance().applyViewSkin(noHintView, false);
					View assistView = view.findViewById(R.id.check_assist);
					assistView.setSelected(SettingsPrefs.isCheckUpdateAssist());
					assistView.setOnClickListener(new ToggleOptionAListener(checker));
					assistView.setVisibility(response != null ? View.VISIBLE : View.GONE);
					SkinManager.getInstance().applyViewSkin(assistView, false);
					dialogBuilder.setView(view);
					// The confirm listener receives the state, the possibly suffixed save path and
					// the data computed above.
					dialogBuilder.setPositiveButton(R.string.update,
							new UpdateConfirmListener(checker, response, state, savePath, data));
					dialogBuilder.setNegativeButton(R.string.wait,
							new DismissDialogListener(checker));
					dialogBuilder.show();
				}
			} else {
				showMessage(ApplicationInit.appContext.getString(R.string.magazine_download_label), checker.silent);
			}
		}
	}

	/**
	 * Queues HideWaitingRunnable with the success flag on this handler's thread.
	 */
	static void postCheckFinished(UpdateChecker checker, boolean success) {
		checker.post(new HideWaitingRunnable(checker, success));
	}

	/**
	 * Nothing is shown without an activity; download goes to StartUpdateListener and cancel goes
	 * to CancelDialogListener.
	 */
	private void showDownloadDialog(String message) {
		if (null != activity) {
			DialogBuilder dialogBuilder = null;

			dialogBuilder = new DialogBuilder(activity);
			dialogBuilder.setTitle(R.string.hite_humoral);

			dialogBuilder.setMessage(message);

			dialogBuilder.setPositiveButton(R.string.download,
					new StartUpdateListener(this));
			dialogBuilder.setNegativeButton(R.string.cancel,
					new CancelDialogListener(this));
			dialogBuilder.show();
		}
	}

	/**
	 * Nothing is shown without an activity; update goes to ConfirmUpdateListener and cancel goes
	 * to NeutralDialogListener.
	 */
	final void showUpdateDialog(String message) {
		if (null != activity) {
			DialogBuilder dialogBuilder = null;

			dialogBuilder = new DialogBuilder(activity);
			dialogBuilder.setTitle(R.string.hite_humoral);

			dialogBuilder.setMessage(message);

			dialogBuilder.setPositiveButton(R.string.update,
					new ConfirmUpdateListener(this));
			dialogBuilder.setNegativeButton(R.string.cancel,
					new NeutralDialogListener(this));
			dialogBuilder.show();
		}
	}

	/**
	 * When the flag is false the text is replaced with an empty string before the toast;
	 * showUpdate passes the checker's silent field as the flag.
	 */
	static void showMessage(String msg, boolean showHint) {
		msg = !showHint ? "" : msg;
		ToastUtil.showToast(msg);
	}

	public static void doNothing() {
	}
}
