/*
 * Holds static helpers and state shared by the chapter tasks. params is a process-wide HashMap
 * holding the progress value under "total" and per-chapter keys, and currentTask is the single
 * active ChapterAdvancer. Callers set a task with setTask, attach a listener with runCommand and
 * launch it with startTask. Tasks write progress with setTotal, drop keys with removeKey and call
 * clearParams when they end. It also builds and gzips the XML for purchase requests, turns server
 * error codes into login or recharge UI, and keeps the batch-purchase flag in shared preferences.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.payment.PaymentDialogBuilder;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.TROChapterActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * 下载章节支援类
 * 
 */
public final class PurchaseUtil {
	/**
	 * 参数字典表容器
	 */
	private static HashMap params = new HashMap();

	/**
	 * 当前后台任务实例
	 */
	private static volatile ChapterAdvancer currentTask;

	/**
	 * 计算章节在全部章节中的序号
	 * 
	 * @param index
	 *            章节在单页章节中的序号
	 * @param currentPage
	 *            当前章节所在的页码
	 * @return 章节在全部章节中的序号
	 */
	public static int calcIndex(int index, int currentPage) {
		// Example: index 5 on page 3 gives (3-1)*20+5 = 45. On page 1 the index is returned
		// unchanged.
		int ret = index;
		// 每页章节数
		int pageSize = 20;
		ret = (currentPage - 1) * pageSize + ret;

		return ret;
	}

	/**
	 * 格式化价收费章节信息
	 * 
	 * @param chapter
	 *            章节信息
	 * @return 格式化后的收费章节信息字符串
	 */
	public static String formatChapter(Chapter chapter) {
		// A null chapter gives an empty string.
		StringBuilder sb = new StringBuilder();
		if (chapter != null) {
			// 章节ID
			sb.append(String.format("<i>%s</i>", chapter.getChapterId()));

		}

		return sb.toString();
	}

	/**
	 * 提取非付费章节参数
	 * 
	 * @param back_action
	 *            后台动作字符串
	 * @return 提取的非付费章节参数
	 */
	public static String extractFreeType(String back_action) {
		String result = "";

		// When the action parses, its URL is searched; otherwise the raw string is searched.
		NdActionLink ndAction = NdActionLink.parse(back_action);
		if (ndAction != null) {
			back_action = ndAction.getUrl();
		}

		if (!TextUtils.isEmpty(back_action)
				&& back_action.contains("freetype=")) {
			// Example: "a=1&freetype=2&b=3" returns "freetype=2". The contains check is
			// case-sensitive, and the result is an empty string when the parameter is absent.
			String condition = back_action
					.substring(back_action.indexOf("freetype="));
			if (!TextUtils.isEmpty(condition)) {
				String[] params = TextUtils.split(condition, "&");
				if (params != null && params.length > 0) {
					// 逐个检查
					for (String param : params) {
						if (!TextUtils.isEmpty(param)
								&& param.toLowerCase().startsWith("freetype=")) {
							result = param;
							break;
						}
					}
				}
			}

		}

		return result;
	}

	/**
	 * 将参数组合成参数字典表的键
	 * 
	 * @param a
	 *            参数1
	 * @param b
	 *            参数2
	 * @return 参数字典中的键
	 */
	public static String joinKey(String a, String b) {
		// Example: "12" and "3" give "12_3". A null part becomes the text "null".
		return String.format("%1$s_%2$s", a, b);
	}

	/**
	 * 格式化付费章节
	 * 
	 * @param chapters
	 *            章节集合
	 * @return 格式化后的付费章节字符串
	 */
	public static String formatPaidChapters(List chapters) {
		// Only paid chapters are written, and non-Chapter elements are skipped. An all-free list
		// gives an empty string, which the tasks treat as no request to send.
		StringBuilder sb = new StringBuilder();
		if (chapters != null && !chapters.isEmpty()) {
			Iterator iterator = chapters.iterator();
			Chapter chapter = null;
			Object obj = null;
			while (iterator.hasNext()) {
				obj = iterator.next();
				if (obj != null && obj instanceof Chapter) {
					chapter = (Chapter) obj;
					if (chapter != null && chapter.isPaid()) {
						sb.append(String.format("<i>%s</i>", chapter
								.getChapterId()));
					}
				}
				chapter = null;
			}
		}

		return sb.toString();
	}

	/**
	 * 设置总的任务进度
	 * 
	 * @param value
	 *            总的任务进度
	 */
	public static void setTotal(int value) {
		if (params != null) {
			// Stored under "total", the key getTotal reads back.
			params.put("total", value);
		}
	}

	/**
	 * 分发消息
	 * 
	 * @param activity
	 *            消息所属Activity
	 * @param msg
	 *            消息信息
	 * @param completionCallback
	 *            回调接口
	 */
	public static void dispatchMessage(final Activity activity,
			final ResultMessage msg, final CompletionCallback completionCallback) {
		// A null activity or message does nothing. Codes other than -12, or -12 with a non-numeric
		// title, only close a TRO chapter screen.
		if (activity != null && msg != null) {
			final int code = msg.getCode();
			LogUtils.debug("$$  >>>: dispatchMessage:" + code);
			if (code == -12) {
				String title = msg.getTitle();
				if (NumberUtils.isDigits(title)) {
					switch (Integer.parseInt(title)) {
					case 4: {
						// 先清除当前账号，再打开登录界面
						SessionManager.setAccount(null, null);
						SessionManager.setToken(null);
						Intent i = new Intent(activity, UserLoginActivity.class);
						activity.startActivityForResult(i, 4500);
						LogUtils.debug("$$  >>>: UserLoginActivityUserLoinActivityUserLoginActivity:");
					}
						break;
					case 10: {
						// 余额不足
						PaymentDialogBuilder rechargeConfirmDlg = new PaymentDialogBuilder(
								activity);
						// Confirm goes to login or recharge; cancel runs RechargeClickListener,
						// which invokes the callback.
						rechargeConfirmDlg.setConfirmButton(R.string.recharge_now,
								new LoginClickListener(activity));
						rechargeConfirmDlg.setCancelButton(
								new RechargeClickListener(activity,
										completionCallback));

						rechargeConfirmDlg.buildDialog(msg,
								R.string.recharge_none).show();
					}
						break;
					default:
						// For any other numeric code, the message's error toast is shown and a TRO
						// chapter screen is closed.
						PurchasedChapterLoader.showErrorToast(msg);
						if (activity != null
								&& activity instanceof TROChapterActivity) {
							activity.finish();
						}
						break;
					}
				} else {
					if (activity != null
							&& activity instanceof TROChapterActivity) {
						activity.finish();
					}
				}

			} else {
				if (activity != null && activity instanceof TROChapterActivity) {
					activity.finish();
				}
			}
		}

	}

	/**
	 * 设置后台任务
	 * 
	 * @param task
	 *            后台任务
	 */
	public static void setTask(ChapterAdvancer task) {
		// Replaces any earlier task. The field is volatile, so a task set on one thread is visible
		// on others.
		currentTask = task;
	}

	/**
	 * 设置任务监听器实例
	 * 
	 * @param listener
	 *            任务监听器实例
	 */
	public static void runCommand(ChapterListener listener) {
		// Does nothing when no task is set.
		if (currentTask != null) {
			currentTask.setListener(listener);
		}
	}

	/**
	 * 存入int值
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public static void putInt2(String key, int value) {
		if (params != null) {
			params.put(key, value);
		}
	}

	/**
	 * 设置批量购买标记
	 * 
	 * @param flag
	 *            批量购买标记
	 */
	public static void setBatchPurchase(boolean flag) {
		// -1 means on and 1 means off. An unset value reads as 0, so isBatchPurchase treats it as
		// off. commit writes synchronously.
		int iStatus = flag ? -1 : 1;
		ApplicationInit.appContext
				.getSharedPreferences("SYSTEM_SETTING",
						Context.MODE_PRIVATE)
				.edit()
				.putInt("batch_purchase", iStatus).commit();
	}

	/**
	 * 设置标记
	 * 
	 * @param hasDownload
	 *            下载标记
	 * @param cancel
	 *            取消标记
	 */
	public static void setTaskFlags(boolean hasDownload, boolean cancel) {
		// Does nothing when no task is set.
		if (currentTask != null) {
			// 设置取消标记
			currentTask.setCancelled(cancel);
			// 设置下载标记
			currentTask.stopDownload(hasDownload);
		}
	}

	/**
	 * 获取批量购买标记
	 * 
	 * @return 批量购买是否开启
	 */
	public static boolean isBatchPurchase() {
		int iStatus = ApplicationInit.appContext
				.getSharedPreferences("SYSTEM_SETTING",
						Context.MODE_PRIVATE)
				.getInt("batch_purchase", 0);
		return iStatus == -1;
	}

	/**
	 * 获取总的进度值
	 * 
	 * @return 总的进度值
	 */
	public static int getTotal() {
		int value = 0;
		if (params != null) {
			if (params.containsKey("total")) {
				// Returns 0 when no progress has been stored yet.
				value = (Integer) params.get("total");
			}
		}

		return value;
	}

	/**
	 * 组装Xml发送数据
	 * 
	 * @param content
	 *            章节内容
	 * @return Xml发送数据
	 */
	public static String wrapXml(String content) {

		// 组装要发送的Xml
		return String
				.format(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?><data>%s</data>",
						TextUtils.isEmpty(content) ? "" : content);
	}

	/**
	 * 判断章节是否需要由当前任务下载
	 * 
	 * @param chapter
	 *            章节信息
	 * @return 是否需要下载
	 */
	public static boolean hasPaidChapter(Chapter chapter) {
		boolean ret = false;
		if (currentTask != null) {
			// Returns false when no task is set.
			ret = currentTask.shouldDownload(chapter);
		}

		return ret;
	}

	/**
	 * 清理整个参数集合
	 */
	public static void clearParams() {
		if (params != null) {
			params.clear();
		}

	}

	/**
	 * 将文本内容转换为Gzip字节流
	 * 
	 * @param content
	 *            文本内容
	 * @return Gzip字节流
	 */
	public static byte[] gzipToBytes(String content) {
		// An empty string gives null. The content is gzipped into a temp file and then read back
		// into memory. Errors are only logged, so the result may be null.
		byte[] ret = null;
		if (!TextUtils.isEmpty(content)) {
			GZIPOutputStream gos = null;

			String strFolder = StoragePaths.resolveWritePath("/temp/upload.zip");

			File f = new File(strFolder);
			// Any old file is deleted first so earlier content is never read back.
			f.delete();

			try {
				OutputStream os = new BufferedOutputStream(
						new FileOutputStream(strFolder));
				gos = new GZIPOutputStream(os);

				gos.write(content.getBytes("utf-8"));

				gos.flush();
			} catch (Exception ex) {
				LogUtils.error(ex);
			} finally {
				if (gos != null) {
					try {
						// Closing writes the gzip trailer; the stream must be closed before the
						// file is read below.
						gos.close();
					} catch (Exception ex) {
						LogUtils.verbose(ex);
					}
				}
			}

			// 读出字节流，返回数据
			BufferedInputStream bi;
			try {
				bi = new BufferedInputStream(new FileInputStream(strFolder));
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// 读取数据内容
				int bufInt = 2048;
				byte[] buf = new byte[bufInt];

				while (true) {
					// Reads the file in 2048-byte chunks until read returns -1.
					int byteRead = bi.read(buf, 0, bufInt);
					if (byteRead == -1) {
						break;
					}
					os.write(buf, 0, byteRead);
				}
				os.flush();
				ret = os.toByteArray();
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}

		return ret;
	}

	/**
	 * 获取int值
	 * 
	 * @param key
	 *            键
	 * @return 值
	 */
	public static int getInt2(String key) {
		// Returns -1 for a missing key, unlike getTotal, which defaults to 0.
		int ret = -1;
		if (params != null) {
			if (params.containsKey(key)) {
				ret = (Integer) params.get(key);
			}
		}

		return ret;
	}

	/**
	 * 任务是否活动
	 * 
	 * @return 任务是否活动标记
	 */
	public static boolean isTaskAlive() {
		// False when no task is set.
		return currentTask != null && currentTask.isAlive();
	}

	/**
	 * 判断当前活动任务是不是章节购买任务
	 * 
	 * @return 判断结果
	 */
	public static boolean isPurchaseTaskRunning() {
		// Like the two checks below, this reports a type only for a task that is alive.
		return isTaskAlive() && (currentTask instanceof ChapterPurchaseTask);
	}

	/**
	 * 参数集合中是否存在键
	 * 
	 * @param key
	 *            键
	 * @return 参数集合中是否存在键
	 */
	public static boolean containsKey(String key) {
		return params != null && params.containsKey(key);
	}

	/**
	 * 移除指定键值
	 * 
	 * @param key
	 *            键
	 */
	public static void removeKey(String key) {
		if (params != null) {
			params.remove(key);
		}
	}

	/**
	 * 判断当前活动任务是不是非付费章节批量下载任务
	 * 
	 * @return 判断结果
	 */
	public static boolean isFreeChapterTaskRunning() {
		return isTaskAlive()
				&& (currentTask instanceof FreeChapterDownloadTask);
	}

	/**
	 * 向当前任务传递字符串参数
	 * 
	 * @param filePath
	 *            字符串参数
	 */
	public static void cancelWith(String filePath) {
		// 设置任务需要传递的参数
		if (currentTask != null) {
			// The string is stored as the task's temp path, which getTaskResult returns.
			currentTask.setTempPath(filePath);
		}
	}

	/**
	 * 判断当前活动任务是不是页面批量下载任务
	 * 
	 * @return 判断结果
	 */
	public static boolean isPageTaskRunning() {
		return isTaskAlive() && (currentTask instanceof PageDownloadTask);
	}

	/**
	 * 获取当前任务
	 * 
	 * @return 当前任务
	 */
	public static ChapterAdvancer getTask() {
		return currentTask;
	}

	/**
	 * 开启任务
	 */
	public static void startTask() {
		// A task is started only when one is set and not already running.
		if (currentTask != null && !currentTask.running) {
			currentTask.start();
		}
	}

	/**
	 * 获取任务结果
	 * 
	 * @return 任务结果
	 */
	public static String getTaskResult() {
		String ret = null;
		if (currentTask != null) {
			// Returns the temp path, which prepare sets to the start message and cancelWith can
			// overwrite.
			ret = currentTask.getTempPath();
		}

		return ret;
	}

}
