/* Stand-in for the DSL framework's failure to serve a service type. */
package com.torvevia.dsl.framework.service;

public class ServiceNotFoundException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public ServiceNotFoundException(String message) {
		super(message);
	}

	public ServiceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
