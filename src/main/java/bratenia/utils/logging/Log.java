/*
 * Sends messages to one java.util.logging logger named "bratenia": debug and log at FINE, info at
 * INFO, and exceptions at WARNING with their stack trace attached.
 */
package bratenia.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log, written through java.util.logging.
 */
public final class Log {
	private static final Logger LOGGER = Logger.getLogger("bratenia");

	private Log() {
	}

	public static void debug(String message) {
		LOGGER.fine(message);
	}

	public static void log(String message) {
		LOGGER.fine(message);
	}

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void logException(Throwable e) {
		LOGGER.log(Level.WARNING, e.toString(), e);
	}
}
