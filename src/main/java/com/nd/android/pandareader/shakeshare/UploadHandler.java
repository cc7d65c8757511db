/*
 * Applies upload events to ShakeShareActivity, keyed by msg.what, with details in a Bundle.
 * Message 0 updates one file's progress in thousandths, 2 and 5 show error dialogs, 3 handles a
 * finished file and 4 continues from a given position. Each case reads "upload_position" as an
 * index into activity.shareOutFiles. Where a dialog is shown, "upload_flag" and that index go to
 * the dialog listeners, which call loadFileItem only when the flag is 0. Removing an entry shifts
 * later files down one index, so the same index then names the following file.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;

/**  上传页面读取参数消息 */
final class UploadHandler extends Handler {
	/**
	 * 上传页
	 */
	final ShakeShareActivity activity;

	UploadHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Looked up on every message; the list view sits inside the PullToRefreshListView with id
		// listView_shareout.
		ListView listView = (ListView) ((PullToRefreshListView) activity.findViewById(R.id.listView_shareout)).getAdapterView();
		switch (msg.what) {
		case 0:
			Bundle bundle = (Bundle) msg.obj;
			// Progress is in thousandths, with 1000 meaning complete: for a 2,000,000-byte file at
			// progress 250, sent bytes become 2,000,000 * 250 * 0.001 = 500,000.
			int progress = bundle.getInt("upload_progress");
			int pro = bundle.getInt("upload_position", 0);
			if (activity.shareOutFiles != null && activity.shareOutFiles.size() > pro) {
				activity.shareOutFiles.get(pro).setProgress(progress);
				activity.shareOutFiles.get(pro).setSentBytes((long) (activity.shareOutFiles.get(pro).getSize() * progress * 0.001));
			}
			// Row views are patched only while shareOutCount is 0; list positions are one ahead of
			// shareOutFiles indexes, so file pro is drawn at position pro + 1, and only a visible
			// row is touched, found by subtracting the first visible position.
			if (activity.shareOutCount == 0) {
				if (listView != null) {
					int firstVisiblePosition = listView.getFirstVisiblePosition();
					int lastVisiblePosition = listView.getLastVisiblePosition();
					for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
						if (i == pro + 1) {
							View view = listView.getChildAt(i - firstVisiblePosition);
							if (view != null && view.findViewById(R.id.progressBar) != null)
								((ProgressBar) view.findViewById(R.id.progressBar)).setProgress(progress);
							if (view != null && view.findViewById(R.id.tv_uploadSize) != null)
								if (activity.shareOutFiles.get(pro).getProgress() == 1000) {
									((TextView) view.findViewById(R.id.tv_uploadSize)).setText(
											BookFileUtils.formatSize(activity.shareOutFiles.get(pro).getSize()));
								} else {
									((TextView) view.findViewById(R.id.tv_uploadSize)).setText(BookFileUtils.formatSize(
											(long) (activity.shareOutFiles.get(pro).getSize()
													* activity.shareOutFiles.get(pro).getProgress() * 0.001)));
								}
						}
					}
				} else {
					// 更新上传位置
					activity.getFileAdapter().notifyDataSetChanged();
				}

			}

			break;
		case 1:
			break;
		case 2:
			bundle = (Bundle) msg.obj;
			int flag = bundle.getInt("upload_flag", -1);
			String errmsg = bundle.getString("upload_errmsg");
			pro = bundle.getInt("upload_position", 0);
			// A failed file is dropped only if some progress was made; index pro then names the
			// next file, which is why the upload listeners reuse pro rather than pro + 1.
			if (activity.shareOutFiles != null && activity.shareOutFiles.size() > pro
					&& activity.shareOutFiles.get(pro).getProgress() > 0)
				activity.shareOutFiles.remove(pro);
			// 更新上传位置
			activity.getFileAdapter().notifyDataSetChanged();
			DialogBuilder dialog = new DialogBuilder(activity);
			dialog.setTitle(R.string.hite_humoral);
			ScrollView scro = new ScrollView(activity);
			TextView msgTxt = new TextView(activity);
			msgTxt.setTextColor(activity.getResources().getColor(R.color.common_black));
			msgTxt.setTextSize(20);
			msgTxt.setPadding(10, 10, 10, 10);
			msgTxt.setText(errmsg);
			msgTxt.setScrollContainer(true);
			scro.addView(msgTxt);
			dialog.setView(scro);
			// Cancelling and confirming lead to the same loadFileItem call, so the outcome is the
			// same however the dialog is closed.
			dialog.setOnCancelListener(new UploadCancelListener(this, flag, pro));

			dialog.setPositiveButton(R.string.common_button_confirm,new UploadConfirmListener(this, flag, pro));
			dialog.show();
			break;
		case 3:
			bundle = (Bundle) msg.obj;
			// A message without a Bundle falls back to position 0 and flag -1, which passes false
			// as the flag argument of the reload below.
			if (bundle != null) {
				pro = bundle.getInt("upload_position", 0);
				flag = bundle.getInt("upload_flag", -1);
			} else {
				flag = -1;
				pro = 0;
			}
			if (activity.shareOutFiles != null && activity.shareOutFiles.size() > pro)
				activity.shareOutFiles.remove(pro);
			// 更新上传位置
			activity.getFileAdapter().notifyDataSetChanged();
			// 完成返回到上传到第一页
			activity.shareInNextPage = 1;
			ShakeShareActivity.loadShareListPageSilently(activity, activity.shareInNextPage, true, flag == 0 ? true : false, pro);
			break;
		case 4:
			bundle = (Bundle) msg.obj;
			int pos = bundle.getInt("upload_position", 0);
			// Here a missing upload_flag defaults to 0, unlike the -1 used elsewhere, so a bare
			// position still continues with loadFileItem.
			flag = bundle.getInt("upload_flag", 0);
			if (flag == 0)
				activity.loadFileItem(pos, flag);
			break;
		case 5:
			// 当前上传的一个文件时用网络错误，进行下一种文件上传
			bundle = (Bundle) msg.obj;
			pro = bundle.getInt("upload_position", 0);
			// Unlike message 2, the file is kept, reset to not started and marked continuable at
			// zero progress, so the next-upload listeners advance to pro + 1.
			if (activity.shareOutFiles != null && activity.shareOutFiles.size() > pro) {
				activity.shareOutFiles.get(pro).setProgress(0);
				activity.shareOutFiles.get(pro).setContinuable(true);
				activity.shareOutFiles.get(pro).setStatus(UploadItem.STATUS_NOT_STARTED);
			}
			// 更新上传位置
			activity.getFileAdapter().notifyDataSetChanged();
			flag = bundle.getInt("upload_flag", -1);
			dialog = new DialogBuilder(activity);
			dialog.setTitle(R.string.hite_humoral);
			scro = new ScrollView(activity);
			msgTxt = new TextView(activity);
			msgTxt.setTextColor(activity.getResources().getColor(R.color.common_black));
			msgTxt.setTextSize(20);
			msgTxt.setPadding(10, 10, 10, 10);
			msgTxt.setText(R.string.network_error);
			msgTxt.setScrollContainer(true);
			scro.addView(msgTxt);
			dialog.setView(scro);
			dialog.setOnCancelListener(new NextUploadCancelListener(this, flag, pro));

			dialog.setPositiveButton(R.string.common_button_confirm,new NextUploadConfirmListener(this, flag, pro));
			dialog.show();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
