/* Stand-in for the SDK core logging levels, mapped onto java.util.logging levels. */
package com.torvevia.sdk.core.logging;

public enum Level {
	ERROR(java.util.logging.Level.SEVERE), INFO(java.util.logging.Level.INFO);

	private final java.util.logging.Level julLevel;

	Level(java.util.logging.Level julLevel) {
		this.julLevel = julLevel;
	}

	public java.util.logging.Level toJulLevel() {
		return julLevel;
	}
}
