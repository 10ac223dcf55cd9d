/* Stand-in for the SDK core logger: writes through java.util.logging. */
package com.torvevia.sdk.core.logging;

public interface ILogger {
	void log(Level level, String message, Throwable t);
}
