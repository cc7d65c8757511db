// Stand-in for the QuaRaRex TTS service (an outside speech service, a device here), bound with the
// action "com.quararex.tts.service.TtsService". It speaks nothing aloud: for each task it
// broadcasts the task's action with type d.a at once and type d.b once the text would have been
// spoken at a speaking pace; cancelling the task's action withdraws the pending d.b.
package com.quararex.tts.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class TtsEngineService extends Service {

	/** Characters spoken a second. */
	private static final int PACE = 8;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int state;

	private final TtsServiceStub binder = new TtsServiceStub() {
		public IBinder asBinder() {
			return this;
		}

		public int getState() {
			return state;
		}

		public int submitTask(TtsTask task) {
			if (task == null || task.a == null || task.b == null) {
				return -2;
			}
			speak(task.a, task.b);
			return 0;
		}

		public int speakText(String text) {
			if (text == null) {
				return -2;
			}
			speak(text, null);
			return 0;
		}

		public int cancelText(String action) {
			handler.removeCallbacksAndMessages(action.intern());
			state = 0;
			return 0;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void speak(String text, final String action) {
		state = 1;
		if (action == null) {
			handler.postAtTime(new Runnable() {
				public void run() {
					state = 0;
				}
			}, android.os.SystemClock.uptimeMillis() + 1000L * text.length() / PACE);
			return;
		}
		report(action, d.a);
		handler.postAtTime(new Runnable() {
			public void run() {
				state = 0;
				report(action, d.b);
			}
		}, action.intern(), android.os.SystemClock.uptimeMillis() + 1000L * text.length() / PACE);
	}

	private void report(String action, String type) {
		Intent intent = new Intent(action);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}
}
