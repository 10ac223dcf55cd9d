/* Stand-in for the tools commons unchecked exception made from an IStatus: its message and cause. */
package com.sap.tools.commons.exception;

import com.sap.tools.commons.status.IStatus;

public class StatusRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public StatusRuntimeException(IStatus status) {
		super(status.getMessage(), status.getException());
	}
}
