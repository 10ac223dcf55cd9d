/* Stand-in for the enterprise SDK's checked exception. */
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {
	private static final long serialVersionUID = 1L;

	public SDKException(String message) {
		super(message);
	}

	public SDKException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The message, followed by the cause's when there is one. */
	public String getDetailMessage() {
		String message = getMessage() == null ? "" : getMessage();
		return getCause() == null ? message : message + " (" + getCause() + ")";
	}
}
