// Stand-in for the QuaRaRex TTS service's broadcast names (an outside speech service, a device
// here). The service reports on a task by broadcasting the task's action with a "type" extra.
package com.quararex.tts.service;

public final class d {

	/** type: speaking of the task began. */
	public static final String a = "com.quararex.tts.service.type.BEGIN";
	/** type: the task was spoken to its end. */
	public static final String b = "com.quararex.tts.service.type.FINISH";
	/** type: speaking was interrupted. */
	public static final String c = "com.quararex.tts.service.type.INTERRUPT";
	/** type: speaking was stopped. */
	public static final String d = "com.quararex.tts.service.type.STOP";
	/** action: the service's state changed. */
	public static final String e = "com.quararex.tts.service.action.STATE";
	/** action: the service failed. */
	public static final String f = "com.quararex.tts.service.action.ERROR";

	private d() {
	}
}
