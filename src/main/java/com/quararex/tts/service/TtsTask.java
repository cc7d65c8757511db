/*
 * Carries two strings across the binder as a Parcelable: writeToParcel writes a then b, and
 * CREATOR reads them back in that order into a new task.
 */
package com.quararex.tts.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A piece of text for the TTS service to speak: a is the text, b the broadcast action under which
 * the service reports on it.
 */
public class TtsTask implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public TtsTask createFromParcel(Parcel source) {
			TtsTask task = new TtsTask();
			// The reads must follow the order of writeToParcel, a then b; swapping either side
			// swaps the two fields.
			task.a = source.readString();
			task.b = source.readString();
			return task;
		}

		public TtsTask[] newArray(int size) {
			return new TtsTask[size];
		}
	};

	public String a;
	public String b;

	public TtsTask() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(a);
		dest.writeString(b);
	}
}
