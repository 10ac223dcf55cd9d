/* Stand-in for the DSL framework's session failure. */
package com.torvevia.dsl.framework.session;

public class SessionException extends Exception {
	private static final long serialVersionUID = 1L;

	public SessionException(String message) {
		super(message);
	}
}
