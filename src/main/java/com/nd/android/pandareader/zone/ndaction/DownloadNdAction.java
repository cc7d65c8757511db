/*
 * Handles the "download" action. buildRequest packs a file name, type, book id, URL and flags into
 * an NdActionLink, and buildDownloadData turns such a link back into a DownloadData with a save
 * path. processDownload, reached from both execute and startDownload, checks that path against
 * DownloadTaskStore. It then shows a toast, asks before overwriting an existing file, hands the
 * data to the caller's handler, or starts a download screen or service. The link's flags become
 * the data's speed limit, and a value of 1 skips the overwrite prompt and routes to the magazine
 * path.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineDbVerifier;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader.download.DownloadTaskStore;
import com.nd.android.pandareader.download.NewDownloadPanel;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

public class DownloadNdAction extends NdAction {
	@Override
	public final String getActionName() {
		return "download";
	}

	@Override
	protected final int execute(WebView webView, NdActionLink action, ActionHandler actionHandler){
		super.execute(webView, action, actionHandler);
		processDownload(action, actionHandler);
		return 0;
	};

	@Override
	protected final int startDownload(NdActionLink action,ActionHandler actionHandler, boolean cacheable) {
		super.startDownload(action,actionHandler, cacheable);
		processDownload(action, actionHandler);
		return 0;
	};

	private void processDownload(final NdActionLink action, final ActionHandler actionHandler) {
		DownloadData downloadData = buildDownloadData(action);
		final File file = new File(downloadData.getSavePath());
		
		MagazineDbVerifier.verifyDatabases(getActivity());
		
		// checkDownload looks up the record by retry count, checksum and save path, and its result
		// code picks the branch below. Codes 0, 1 and 3 only show a toast; 2 with an existing file
		// asks through the magazine listeners.
		int result = DownloadTaskStore.checkDownload(getActivity(), downloadData.getRetryCount(),	downloadData.getChecksum(), downloadData.getSavePath());
		
		if(result == 0 ||
			result == 1 || 
			result == 3){//下载;
			ToastUtil.show(R.string.magazine_download_label) ;
		}else if(result == 2 && file.exists() && downloadData.getSpeedLimit() != 1){//在期刊页面下载文件覆盖;
			final DialogBuilder builder = new DialogBuilder(getActivity());
			builder.setTitle(R.string.hite_humoral);
			final ScrollView scrollview = new ScrollView(getActivity());
			TextView view = new TextView(getActivity());
			view.setTextColor(getActivity().getResources().getColor(R.color.common_black));
			view.setTextSize(20);
			view.setPadding(10, 10, 10, 10);
			view.setText(R.string.download_fileexit_label);
			view.setScrollContainer(true);
			scrollview.addView(view);
			builder.setView(scrollview);
			builder.setPositiveButton(R.string.common_button_confirm,new MagazineDownloadClickListener(this, actionHandler, downloadData, action));
			builder.setNegativeButton(R.string.common_button_cancel,new MagazineCancelClickListener(this, downloadData));
			final DialogBuilder price = builder;
			price.show();
		}else if(file.exists() && downloadData.getSpeedLimit() != 1){
			final DialogBuilder builder = new DialogBuilder(getActivity());
			builder.setTitle(R.string.hite_humoral);
			final ScrollView scrollview = new ScrollView(getActivity());
			TextView view = new TextView(getActivity());
			view.setTextColor(getActivity().getResources().getColor(R.color.common_black));
			view.setTextSize(20);
			view.setPadding(10, 10, 10, 10);
			view.setText(R.string.download_fileexit_label);
			view.setScrollContainer(true);
			scrollview.addView(view);
			builder.setView(scrollview);
			builder.setPositiveButton(R.string.common_button_confirm,new DownloadClickListener(this, actionHandler, downloadData, action));
			builder.setNegativeButton(R.string.common_button_cancel,new DownloadCancelClickListener(this, downloadData));
			final DialogBuilder price = builder;
			price.show();
		}else{
			// A caller's handler takes the data as message 3100 and nothing is started here; only
			// without a handler does this method pick a screen or service.
			if (actionHandler != null) {
				final Message msg = new Message();
				msg.what = 3100;
				msg.obj = downloadData;
				actionHandler.sendMessage(msg);
			}else if (downloadData.getSpeedLimit() == 1 || (NumberUtils.isDigits(action.getParameter("file_extension"))
					&& (Integer.parseInt(action.getParameter("file_extension")) == 12 || 
					Integer.parseInt(action.getParameter("file_extension")) == 14))) {
				
				// 判断下载类型是否期刊
				if (getActivity() != null && getActivity() instanceof TextViewerActivity) {
					
					// 杂志窗口
					Intent intent = new Intent(getActivity(), NewDownloadPanel.class);
					// This path is taken when the speed limit is 1 or file_extension parses to 12
					// or 14. Inside a TextViewerActivity, the data goes to NewDownloadPanel as a
					// Parcelable extra.
					intent.putExtra("download_data", (Parcelable) downloadData);
					getActivity().startActivity(intent);

				} else {
					
					// Elsewhere the data is given to DownloadManagerService through a
					// MagazineServiceConnection, bound on the application context rather than the
					// activity.
					final MagazineServiceConnection magazineServiceConnection = new MagazineServiceConnection(this, downloadData);
					
					ServiceBinder.getInstance().bind(getActivity().getApplicationContext(),DownloadManagerService.class, magazineServiceConnection);
				}
				
			} else {
				// Every other download opens DownloadPanel with the same download_data extra.
				Intent intent = new Intent(getActivity(), DownloadPanel.class);
				intent.putExtra("download_data", (Parcelable) downloadData);
				getActivity().startActivity(intent);
			}
		}

		

	}

	/**
	 * 判断扩展名是否在已知文件类型列表中
	 * 
	 * @param fileExtra
	 * @return
	 */
	private static boolean isKnownFileType(String fileExtra) {
		String array[] = null;
		// Empty input returns false without reading the array.
		if (!TextUtils.isEmpty(fileExtra)) {
			array = ApplicationInit.appContext.getResources().getStringArray(
					R.array.list_file);
			if (array != null) {
				int length = array.length;
				if (length > 0) {
					// Matching starts at index 1, so the first entry of list_file never counts.
					// Only the argument is lower-cased, so an entry matches only if it is stored
					// in lower case.
					for (int i = 1; i < length; i++) {
						if (fileExtra.toLowerCase().equals(array[i])) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static NdActionLink buildRequest(String action, String url,
			int fileExtension, String bookId, int flags) {
		// The link starts from an empty source string and is filled field by field;
		// buildDownloadData reads the same parameter names back.
		NdActionLink dialogNdAction = new NdActionLink("");
		dialogNdAction.setActionType("download");
		// The url argument is stored as the file name, and the action argument becomes the link's
		// URL.
		dialogNdAction.putParameter("save_as_file_name", url);
		dialogNdAction.putParameter("file_extension", Integer.toString(fileExtension));

		dialogNdAction.putParameter("book_id", bookId);
		dialogNdAction.setUrl(action);
		dialogNdAction.setFlags(flags);

		return dialogNdAction;
	}

	public static DownloadData buildDownloadData(final NdActionLink action) {
		final DownloadData data = new DownloadData();

		// 获取文件的保存路径;
		String fileName = action.getParameter("save_as_file_name");
		// The file name also becomes the referer, and book_id becomes the cookie, under
		// DownloadData's field names as they stand.
		data.setReferer(fileName);
		data.setUrl(action.getUrl());
		data.setSpeedLimit(action.getFlags());
		data.setCookie(action.getParameter("book_id"));

		String title = action.getParameter("file_extension");
		// A numeric file_extension is the type itself, and its label becomes the title. Any other
		// text is kept as the title and mapped to a type. Either way the checksum is the title, an
		// underscore and the file name, so "txt" and "abc" give "txt_abc".
		if (NumberUtils.isDigits(title)) {
			int fileExtension = Integer.parseInt(title);
			data.setFlags(fileExtension);
			title = DownloadData.getLabelForType(fileExtension);
		} else {
			data.setFlags(DownloadData.getTypeFromLabel(title));
		}

		data.setAuthToken(title);
		data.setChecksum(title + "_" + fileName);

		// 获取文件真实路径
		String url = DownloadTaskStore.findFilePath(ApplicationInit.appContext,
				data.getRetryCount(), data.getChecksum());
		// An existing task record's path wins; only without one is the path built from the data
		// itself.
		if (TextUtils.isEmpty(url)) {
			url = data.getFullPath();
		}

		// An action with a URL gives the file its URL's extension where its name has none or an unknown
		// one (a font named "Kai" at ".../kai.zip" is kept as "Kai.zip" to be unpacked).
		if (!TextUtils.isEmpty(action.getUrl())) {
			String extName = DownloadClient.getFileExtension(action.getUrl(),
					data.getRetryCount());

			if (!TextUtils.isEmpty(extName)) {
				boolean tofix = false;

				int dotIndex = url.lastIndexOf('.');
				int lastSlashIndex = url.lastIndexOf(File.separator);

				// With no dot in the last path segment, the extension is appended verbatim: if it
				// is ".zip", "/sdcard/a.b/story" becomes "/sdcard/a.b/story.zip".
				if (dotIndex < 0 || dotIndex < lastSlashIndex) {
					url += extName;
					tofix = false;
				} else if (dotIndex < 0 || dotIndex >= url.length()) {
					data.setSavePath(url);
					return data;
				} else {
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(extName)) {
						int index = url.lastIndexOf('.');
						// With a dot in the last segment, the extension is appended only when the
						// current suffix is not in list_file and the path does not already end
						// with it. So "/sd/story.tmp" becomes "/sd/story.tmp.zip" when ".tmp" is
						// not listed, while "/sd/story.zip" is left alone.
						if ((index == -1 || !isKnownFileType(url.substring(index)))
								&& (!url.toLowerCase().endsWith(
										extName.toLowerCase()))) {
							tofix = true;
						}
					}
				}

				if (tofix) {
					url += extName;
				}

				data.setSavePath(url);
				return data;
			}
		}

		// Reached when the action has no URL or its URL yields no extension; the path is kept as
		// found.
		data.setSavePath(url);
		return data;
	}
}
