/* Stand-in for the tools commons unchecked wrapper of a checked exception. */
package com.sap.tools.commons.exception;

public class NestedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NestedException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public static NestedException create(Throwable cause) {
		return cause instanceof NestedException ? (NestedException) cause : new NestedException(cause);
	}
}
