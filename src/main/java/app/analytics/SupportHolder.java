/*
 * Chains into the default uncaught-exception handler: start installs it once, and on a crash the
 * handler passes the stack-trace text to the listener, then forwards to the earlier handler so the
 * platform's crash handling still runs.
 */
package app.analytics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕获未处理的异常：异常堆栈交给监听者记录，再交还原来的处理器。
 */
final class SupportHolder implements Thread.UncaughtExceptionHandler {

	private MessageListener listener;

	private Thread.UncaughtExceptionHandler previous;

	private boolean started = false;

	public final void register(MessageListener listener) {
		this.listener = listener;
	}

	public final void start() {
		if (!started) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			started = true;
		}
	}

	/**
	 * Puts the earlier handler back, unless another one has been installed since.
	 */
	public final void stop() {
		if (started) {
			if (Thread.getDefaultUncaughtExceptionHandler() == this) {
				Thread.setDefaultUncaughtExceptionHandler(previous);
			}
			started = false;
		}
		// Clearing the listener makes a still-installed handler skip recording and only forward.
		listener = null;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		if (listener != null) {
			// A failing listener is caught and logged so the earlier handler is still called.
			try {
				StringWriter writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(writer));
				listener.recordPage(writer.toString());
			} catch (Throwable t) {
				AnalyticsManager.debugLog("91Analytics", t.toString());
			}
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
