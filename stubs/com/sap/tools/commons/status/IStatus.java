/* Stand-in for the tools commons status: a severity, a message and an optional cause. */
package com.sap.tools.commons.status;

public interface IStatus {
	Severity getSeverity();
	String getMessage();
	Throwable getException();
}
