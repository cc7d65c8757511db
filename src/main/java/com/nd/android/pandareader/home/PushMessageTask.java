/*
 * Fetches a push message in the background, passing the id of the last message shown, and posts it
 * on the UI thread as a notification when the result state is 10000. A tap opens the home
 * activity, on the message's link if it has one. After posting, the message id and its interval
 * are saved under setting, where the next run and PushNotificationScheduler read them.
 */
package com.nd.android.pandareader.home;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPushData;

public final class PushMessageTask extends AsyncTask  {

	private Context context;
	
	public PushMessageTask(Context context) {
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// -1 is read when no message id has been saved yet.
		return NdDataHelper.getPushData(context.getSharedPreferences("setting", Activity.MODE_PRIVATE).getInt("PushMessageId", -1));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		NdPushData pushData = (NdPushData) result;
		super.onPostExecute(pushData);

		if (pushData != null 
				&& pushData.resultState == 10000) {
			//获取通知管理类的对象
			NotificationManager notificationManger
					= (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
			//创建一个通知对象
			Notification notification
					= new Notification(R.drawable.icon, pushData.title, System.currentTimeMillis());  
			//设置通知为点击自动清除  
			notification.flags|=Notification.FLAG_AUTO_CANCEL;
			
			Intent mIntent = null;
			// With a url, the tap opens the home activity on the link (as ReaderUtils.openHomeActivity does).
			if (!TextUtils.isEmpty(pushData.url)) {
				mIntent = new Intent(context, Pandareader.class);
				mIntent.putExtra("intent_url", pushData.url);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else {
				// 创建启动主界面的Intent对象  
				mIntent = new Intent(Intent.ACTION_MAIN);
				mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mIntent.setComponent(new ComponentName(context.getPackageName(), "com.nd.android.pandareader.home.Pandareader"));
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			}
			//获取一个PendingIntent对象,PendingIntent与Intent的不同就是调用后的效果不一样  
			PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(pushData.id), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			//设置notification的参数：contentIntent：通知被click之后要发送的Intent.  contentTitle：通知的标题  
			//contentText：通知的正文
			notification.setLatestEventInfo(context, pushData.title,  
					pushData.content, contentIntent);
			// 发送通知消息
			notificationManger.notify(1236 + Integer.parseInt(pushData.id), notification);
			SharedPreferences.Editor editor = context.getSharedPreferences("setting", Activity.MODE_PRIVATE).edit();  
			// Both id and timeInterval must parse as integers; PushNotificationScheduler reads the
			// saved interval as hours.
			editor.putInt("PushMessageId", Integer.parseInt(pushData.id)); // 存放当前id
			editor.putInt("PushTimeInterval", Integer.parseInt(pushData.timeInterval)); // 存放时间间隔
			editor.commit();
	
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
