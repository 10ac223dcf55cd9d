/* Stand-in for the tools commons simple status: holds the cause and message as given (the severity is not kept). */
package com.sap.tools.commons.status;

public class SimpleStatus implements IStatus {
	private final Throwable exception;
	private final String message;

	public SimpleStatus(Severity severity, Throwable exception, String message) {
		this.exception = exception;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getException() {
		return exception;
	}
}
