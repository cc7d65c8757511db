/*
 * Background loader for the typeface list: it loads up to loadedCount entries and merges state
 * from stored download tasks into them. It then either posts a list refresh or reports the outcome
 * through numeric handler messages. It reads and writes fields of the TypefaceActivity reached
 * through the handler task, so those fields are shared with the UI thread. Any exception is
 * logged, and the thread ends without sending a message.
 */
package com.nd.android.pandareader.setting.color;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.download.DownloadTaskStore;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 加载字体列表并同步下载状态的线程
 */
final class LoadTypefacesThread extends Thread {

	final TypefaceMessageHandler task;

	LoadTypefacesThread(TypefaceMessageHandler typefacesTask) {
		this.task = typefacesTask;
	}

	@Override
	public final void run() {
		try {
			// Message 1300 is sent only when this is not a refresh pass.
			if (!task.activity.refreshing) {
				task.activity.handler.sendEmptyMessage(1300);
			}
			task.activity.entities = TypefaceManager.loadTypefaces(task.activity.loadedCount, true);

			task.activity.pendingList = DownloadTaskStore.getDownloads(ApplicationInit.appContext);
			// Only tasks with retry count 12 are merged; each is matched by the key label_typeface
			// + "_" + name, and a match copies the task's priority into status and its state into
			// size.
			for (int i = 0; i < task.activity.pendingList.size(); i++) {
				if (task.activity.pendingList.get(i).getRetryCount() == 12) {
					for (int j = 0; j < task.activity.entities.size(); j++) {
						String ss = ApplicationInit.appContext.getString(R.string.label_typeface) + "_" + task.activity.entities.get(j).getName();
						if (task.activity.pendingList.get(i).getChecksum().equals(ss)) {
							LogUtils.error("...... " + task.activity.pendingList.get(i).getMimeType());
							task.activity.entities.get(j).setStatus(task.activity.pendingList.get(i).getPriority());
							task.activity.entities.get(j).setSize(task.activity.pendingList.get(i).getState());
						}
					}
				}
			}

			if (task.activity.loading) {
				task.activity.handler.post(new RefreshListRunnable(this));
				task.activity.refreshDownloadState();
			} else {
				task.activity.handler.sendEmptyMessage(1700);
				// loadedCount is rolled back by 10 when the load returned no more than that many
				// entries; e.g. loadedCount 30 with 20 entries gives 20 and sends 1900 then 1400,
				// while 25 entries sends 1100.
				if (task.activity.entities.size() <= task.activity.loadedCount - 10) {
					task.activity.loadedCount = task.activity.loadedCount - 10;
					task.activity.refreshing = false;
					task.activity.handler.sendEmptyMessage(1900);
					task.activity.handler.sendEmptyMessage(1400);
				} else {
					task.activity.handler.sendEmptyMessage(1100);
				}
				// For request code 7040, the pending payment entity takes its pay state from the
				// matching loaded entity before startPayment; any nonzero code is then reset.
				if (task.activity.requestCode != 0 && task.activity.paymentOperation != null) {
					if (task.activity.requestCode == 7040) {
						final TypefaceEntity typefaceEntity = (TypefaceEntity) task.activity.paymentOperation.getPayment();
						if (null != typefaceEntity && null != task.activity.entities && !task.activity.entities.isEmpty()) {
							int payState;
							for (final TypefaceEntity entity : task.activity.entities) {
								if (null != entity && entity.equals(typefaceEntity)) {
									payState = entity.getPayState();
									typefaceEntity.setPayState(payState);
									break;
								}
							}
						}
						task.activity.paymentOperation.startPayment();
					}
					TypefaceActivity.resetRequestCode(task.activity);
				}
			}
		} catch (final Exception e) {
			LogUtils.error(e);
		}
	}
}
