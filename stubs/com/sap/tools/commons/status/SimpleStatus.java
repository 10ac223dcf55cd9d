/* Stand-in for the tools commons simple status: holds a severity, cause and message as given. */
package com.sap.tools.commons.status;

public class SimpleStatus implements IStatus {
	private final Severity severity;
	private final Throwable exception;
	private final String message;

	public SimpleStatus(Severity severity, Throwable exception, String message) {
		this.severity = severity;
		this.exception = exception;
		this.message = message;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getException() {
		return exception;
	}

	public String toString() {
		return severity + ": " + message;
	}
}
