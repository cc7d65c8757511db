/*
 * Writes tagged messages to the Android log, with each severity gated by a bit in levelMask. Every
 * level method goes through print, which walks a fresh stack trace to find the first frame outside
 * this class. It uses that frame's simple class name as the tag and its line and method as the
 * message prefix. The alias methods at the end forward to error or debug.
 */
package com.nd.android.pandareaderlib.util;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * Portable log facility.
 */
public class LogUtils {
	private LogUtils() { // Just ensures this class is not instantiated ever.
	}

	private static String ownClassName = LogUtils.class.getName();

	// One bit per severity: verbose 0x01, debug 0x02, info 0x04, warn 0x08, error 0x10.
	private static int levelMask = 0x1F;

	/**
	 * Removes all logging severities not belonging to error level.
	 */
	public static void restrictToErrors() {
		levelMask = 0x10;
	}

	public static void verbose(Object obj) {
		if ((levelMask & 0x01) != 0) {
			print(Log.VERBOSE, obj);
		}
	}

	public static void debug(Object obj) {
		if ((levelMask & 0x02) != 0) {
			print(Log.DEBUG, obj);
		}
	}

	public static void debug() {
		debug(null);
	}
	
	public static void info(Object obj) {
		if ((levelMask & 0x04) != 0) {
			print(Log.INFO, obj);
		}
	}

	public static void info() {
		info(null);
	}

	public static void warn(Object obj) {
		if ((levelMask & 0x08) != 0) {
			print(Log.WARN, obj);
		}
	}

	public static void error(Object obj) {
		if ((levelMask & 0x10) != 0) {
			print(Log.ERROR, obj);
		}
	}

	public static void error() {
		error(null);
	}


	private static void print(int level, Object obj) {

		// Get the calling method info
		Throwable dummy = new Throwable();
		StackTraceElement[] stackTrace = dummy.getStackTrace();
		String[] classMethodLine = null;
		// Frames of this class are skipped by name, so calls through the overloads and aliases
		// report the code that called them.
		for (int i = 3; i < stackTrace.length; i++) {
			String line = stackTrace[i].getClassName();
			if (ownClassName.equals(line)) {
				continue;
			}
			// The package and any inner-class suffix are cut, so "com.x.Reader$1" becomes
			// "Reader".
			int pointPos = line.lastIndexOf('.');
			line = line.substring(pointPos + 1);
			pointPos = line.indexOf('$');
			if (pointPos > 0) {
				line = line.substring(0, pointPos);
			}
			classMethodLine = new String[] {
					line,
					stackTrace[i].getMethodName(),
					String.valueOf(stackTrace[i].getLineNumber()) };
			break;
		}
		// With no outside frame, all three parts stay null and print as "null", giving tag
		// "[null]".
		if (classMethodLine == null) {
			classMethodLine = new String[3];
		}

		// Compose a log message
		String head = '[' + classMethodLine[0] + ']';
		String tail = classMethodLine[2] + '[' + classMethodLine[1] + ']';

		if (obj != null && !(obj instanceof Throwable)) {
			if (obj.getClass().isArray()) {
				int length = Array.getLength(obj);
				String type = obj.getClass().getSimpleName();
				// getSimpleName gives "int[]", which becomes "int[5]" for five elements, followed
				// by the first element's text when that element is not null.
				type = type.substring(0, type.length() - 1) + length + "]";
				tail += type;
				if (length > 0) {
					Object elem = Array.get(obj, 0);
					if (elem != null) {
						tail += ": " + elem.toString();
					}
				}
			} else {
				tail += String.valueOf(obj);
			}
		} else if (obj != null) {
			// A Throwable adds a newline and its full stack trace after the "line[method]" prefix.
			tail += '\n' + Log.getStackTraceString((Throwable) obj);
		}

		// Print the message
		Log.println(level, head, tail);
	}

	// The names other parts of the app use for the levels above.

	public static void exception(Throwable t) {
		error(t);
	}

	public static void logError(Throwable t) {
		error(t);
	}

	public static void logMessage(String message) {
		debug(message);
	}
}
