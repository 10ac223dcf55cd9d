/* Stand-in for the SDK core logger factory: loggers over java.util.logging. */
package com.torvevia.sdk.core.logging;

import java.util.logging.Logger;

public final class LoggerFactory {
	private LoggerFactory() {
	}

	public static ILogger getLogger(String name) {
		final Logger jul = Logger.getLogger(name);
		return (level, message, t) -> jul.log(level.toJulLevel(), message, t);
	}
}
