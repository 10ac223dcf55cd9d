package com.torvevia.sets.services;

/**
 * Checked failure of the sets services: metadata tables, set metadata, serialization and syntax resolution.
 */
public class SetServiceException extends Exception {

	private static final long serialVersionUID = 6342180741938765610L;

	public SetServiceException(String message) {
		super(message);
	}

	public SetServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
