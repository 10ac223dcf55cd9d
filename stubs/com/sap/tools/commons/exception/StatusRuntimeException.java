/* Stand-in for the tools commons unchecked exception that carries an IStatus. */
package com.sap.tools.commons.exception;

import com.sap.tools.commons.status.IStatus;

public class StatusRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final IStatus status;

	public StatusRuntimeException(IStatus status) {
		super(status.getMessage(), status.getException());
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}
}
