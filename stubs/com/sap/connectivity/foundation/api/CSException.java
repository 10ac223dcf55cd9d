/* Stand-in for the connectivity foundation's connection server exception: any failure of a connection server job. */
package com.sap.connectivity.foundation.api;

public class CSException extends Exception {
	private static final long serialVersionUID = 1L;

	public CSException(String message) {
		super(message);
	}

	public CSException(String message, Throwable cause) {
		super(message, cause);
	}
}
