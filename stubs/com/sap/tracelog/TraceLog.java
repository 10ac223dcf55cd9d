/* Stand-in for the trace log of the processing server: traces through java.util.logging. */
package com.sap.tracelog;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class TraceLog {
	private static final Logger LOG = Logger.getLogger("com.sap.tracelog");

	private TraceLog() {
	}

	public static void S(String message) {
		LOG.log(Level.INFO, message);
	}

	public static void S(String message, Throwable t) {
		LOG.log(Level.INFO, message, t);
	}
}
