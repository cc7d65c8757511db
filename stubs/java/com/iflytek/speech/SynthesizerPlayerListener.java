// Stand-in for the iFlytek speech SDK's player listener (an outside speech engine, not shipped here).
package com.iflytek.speech;

/**
 * Told by a SynthesizerPlayer how far it has buffered and spoken, and when it begins, pauses,
 * resumes and ends. A null error in onEnd means the text was spoken to its end.
 */
public interface SynthesizerPlayerListener {

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onBufferPercent(int percent, int beginPos, int endPos);

	void onEnd(SpeechError error);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayResumed();
}
