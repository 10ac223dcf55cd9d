/* Stand-in for the tools commons status: a message and an optional cause. */
package com.sap.tools.commons.status;

public interface IStatus {
	String getMessage();
	Throwable getException();
}
