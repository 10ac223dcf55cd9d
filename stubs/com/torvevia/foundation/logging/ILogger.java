/* Stand-in for the foundation logging API: a logger over java.util.logging. */
package com.torvevia.foundation.logging;

public interface ILogger {
	boolean isDebugEnabled();
	void debug(Object message);
	void info(Object message);
	void error(Object message);
	void error(Object message, Throwable t);
}
