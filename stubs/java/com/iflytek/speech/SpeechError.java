// Stand-in for the iFlytek speech SDK's error report (an outside speech engine, not shipped here).
package com.iflytek.speech;

/**
 * An error the synthesizer hands to its listener's onEnd: a type, a code and a description.
 */
public class SpeechError {

	private final int errorType;
	private final int errorCode;

	public SpeechError(int errorType, int errorCode) {
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public int getErrorType() {
		return errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return "speech error " + errorType + "/" + errorCode;
	}
}
