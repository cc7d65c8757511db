// Stand-in for the iFlytek speech SDK's synthesizer player (an outside speech engine, a device
// here): it speaks nothing aloud, but walks through the text at a speaking pace and reports
// buffering, start, progress, pause, resume and end to its listener on the main thread.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SynthesizerPlayer {

	/** The player's states; callers compare their names, e.g. "BUFFERING". */
	public enum State {
		IDLE, BUFFERING, PLAYING, PAUSED
	}

	private static final long TICK = 200L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		public void run() {
			step();
		}
	};
	private State state = State.IDLE;
	private int volume = 100;
	private int speed = 50;
	private String voiceName;
	private String text;
	private int position;
	private SynthesizerPlayerListener listener;

	private SynthesizerPlayer() {
	}

	/**
	 * Context and params are ignored here, where the SDK reads its engine settings from params.
	 */
	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	public void setVolume(int volume) {
		// Volume and voice name are only stored and change nothing here, unlike the SDK, where
		// they shape the spoken audio.
		this.volume = volume;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public State getState() {
		return state;
	}

	/** Starts speaking text anew; the listener hears of it from the main thread. */
	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		handler.removeCallbacks(tick);
		this.text = text == null ? "" : text;
		this.listener = listener;
		position = 0;
		state = State.BUFFERING;
		handler.post(new Runnable() {
			public void run() {
				if (state != State.BUFFERING || SynthesizerPlayer.this.listener == null) {
					return;
				}
				SynthesizerPlayer.this.listener.onBufferPercent(100, 0, SynthesizerPlayer.this.text.length());
				state = State.PLAYING;
				SynthesizerPlayer.this.listener.onPlayBegin();
				handler.postDelayed(tick, TICK);
			}
		});
	}

	private void step() {
		if (state != State.PLAYING || listener == null) {
			return;
		}
		int length = text.length();
		// Speed 0 to 100 gives 4 to 14 characters a second.
		int chars = Math.max(1, (int) ((4 + speed / 10) * TICK / 1000L));
		int begin = position;
		position = Math.min(length, position + chars);
		listener.onPlayPercent(length == 0 ? 100 : position * 100 / length, begin, position);
		if (position >= length) {
			state = State.IDLE;
			listener.onEnd(null);
		} else {
			handler.postDelayed(tick, TICK);
		}
	}

	public void pause() {
		if (state == State.PLAYING || state == State.BUFFERING) {
			handler.removeCallbacks(tick);
			state = State.PAUSED;
			if (listener != null) {
				listener.onPlayPaused();
			}
		}
	}

	public void resume() {
		if (state == State.PAUSED) {
			state = State.PLAYING;
			if (listener != null) {
				listener.onPlayResumed();
			}
			handler.postDelayed(tick, TICK);
		}
	}

	/** Stops speaking; the listener hears nothing more of this text. */
	public void cancel() {
		handler.removeCallbacks(tick);
		state = State.IDLE;
		listener = null;
	}

	/** Releases the player (the SDK spells it so). */
	public void Destory() {
		cancel();
		text = null;
	}
}
