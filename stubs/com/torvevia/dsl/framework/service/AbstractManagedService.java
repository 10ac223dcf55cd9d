/* Stand-in for the DSL framework's base of managed services: the session calls serviceCreate once when it creates the service. */
package com.torvevia.dsl.framework.service;

import java.io.Serializable;

public abstract class AbstractManagedService implements ManagedService, Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void serviceCreate(ServiceContext serviceContext) throws ServiceException;
}
