/* Stand-in for the foundation logging API: hands out loggers that write through java.util.logging. */
package com.torvevia.foundation.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LoggerManager {
	private LoggerManager() {
	}

	public static ILogger getLogger(Class<?> type) {
		return getLogger(type.getName());
	}

	public static ILogger getLogger(String name) {
		final Logger jul = Logger.getLogger(name);
		return new ILogger() {
			public boolean isDebugEnabled() {
				return jul.isLoggable(Level.FINE);
			}
			public void debug(Object message) {
				jul.log(Level.FINE, String.valueOf(message));
			}
			public void info(Object message) {
				jul.log(Level.INFO, String.valueOf(message));
			}
			public void error(Object message) {
				if (message instanceof Throwable)
					jul.log(Level.SEVERE, ((Throwable) message).getMessage(), (Throwable) message);
				else
					jul.log(Level.SEVERE, String.valueOf(message));
			}
			public void error(Object message, Throwable t) {
				jul.log(Level.SEVERE, String.valueOf(message), t);
			}
		};
	}
}
